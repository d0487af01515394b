package com.example.qiwan.sdk.album.impl;

import androidx.fragment.app.FragmentManager;

import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.ui.AlbumPanel;

/** Picture album; picks one picture unless setMaxSelectCount raises the limit. */
public class ImageAlbum extends AnAlbumSource<FunctionBean> {

    public ImageAlbum(boolean isSelectCamera) {
        functionBean = new FunctionBean("image");
        functionBean.setUseCamera(isSelectCamera);
    }

    public ImageAlbum setMaxSelectCount(int count) {
        functionBean.setSelectCount(count);
        return this;
    }

    /** Shows the panel over the activity's content, closed by back. */
    @Override
    public void execute(FragmentManager fragmentManager) {
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        albumUIPresent = AlbumPanel.newInstance();
        albumUIPresent.setFunctionBean(functionBean);
        fragmentManager.beginTransaction().add(android.R.id.content, albumUIPresent)
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
