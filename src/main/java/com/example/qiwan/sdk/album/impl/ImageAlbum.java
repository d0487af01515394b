/*
 * Builds a picture request: the constructor makes an "image" FunctionBean carrying the camera
 * flag, and setMaxSelectCount changes its count in place.
 */
package com.example.qiwan.sdk.album.impl;

import androidx.fragment.app.FragmentManager;

import com.example.qiwan.sdk.album.bean.FunctionBean;

/** Picture album; picks one picture unless setMaxSelectCount raises the limit. */
public class ImageAlbum extends AnAlbumSource<FunctionBean> {

    public ImageAlbum(boolean isSelectCamera) {
        functionBean = new FunctionBean("image");
        functionBean.setUseCamera(isSelectCamera);
    }

    /**
     * Returns this so it chains after the constructor, as multipleImageAlbum does with 9.
     */
    public ImageAlbum setMaxSelectCount(int count) {
        functionBean.setSelectCount(count);
        return this;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {
    }
}
