/*
 * Base for album launchers: a subclass fills functionBean, callers chain onSuccess and onFailed to
 * store their callbacks in it, and execute opens a fresh AlbumPanel that carries that bean. Only
 * one panel is tracked at a time, and onDismiss drops the reference to it.
 */
package com.example.qiwan.sdk.album.impl;

import android.content.DialogInterface;

import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment;
import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.interfaces.AlbumSource;
import com.example.qiwan.sdk.album.interfaces.FailedCallback;
import com.example.qiwan.sdk.album.interfaces.SuccessCallback;
import com.example.qiwan.sdk.album.ui.AlbumPanel;

public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener {

    /**
     * Created by the subclass constructor; while it is null, useCamera, onSuccess and onFailed do
     * nothing and the callbacks are lost.
     */
    protected T functionBean;
    protected AlbumPanel albumUIPresent = null;

    public void useCamera() {
        if (functionBean != null)
            functionBean.setUseCamera(true);

    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback successCallback) {
        if (functionBean != null)
            functionBean.setSuccessCallback(successCallback);
        return this;
    }

    @Override
    public AnAlbumSource<T> onFailed(FailedCallback failedCallback) {
        if (functionBean != null)
            functionBean.setFailedCallback(failedCallback);
        return this;
    }

    /**
     * Dismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.albumUIPresent = null;
    }


    public void execute(JPlayBaseFragment fragment) {

        // Finishes a panel still open from an earlier execute, so only the new panel for this
        // source stays on the stack.
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        albumUIPresent = AlbumPanel.newInstance();
        albumUIPresent.setFunctionBean(functionBean);
        fragment.start(albumUIPresent);

    }


}
