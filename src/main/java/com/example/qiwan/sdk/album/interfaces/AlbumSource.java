package com.example.qiwan.sdk.album.interfaces;

import androidx.fragment.app.FragmentManager;

import com.example.qiwan.sdk.album.bean.FunctionBean;

/** An album request: callbacks are stored on its bean, then execute shows the album. */
public interface AlbumSource<T extends FunctionBean> {

    AlbumSource<T> onSuccess(SuccessCallback successCallback);

    AlbumSource<T> onFailed(FailedCallback failedCallback);

    void execute(FragmentManager fragmentManager);
}
