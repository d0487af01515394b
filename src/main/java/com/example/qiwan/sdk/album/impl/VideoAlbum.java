/*
 * Configures a video-only album request. Each constructor creates a FunctionVideoBean, either with
 * camera use chosen by the caller or with a given video list and the camera off, and the chained
 * filter methods write into that bean. toVideoWithView shows the bean in a preview fragment
 * instead of the album panel.
 */
package com.example.qiwan.sdk.album.impl;

import androidx.fragment.app.FragmentManager;

import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment;
import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.Filter;
import com.example.qiwan.sdk.album.bean.FunctionVideoBean;
import com.example.qiwan.sdk.album.ui.AlbumSimpleVideoPreviewFragment;

import java.util.List;

/**
 *
 * 视频相册类
 */
public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {


    private AlbumSimpleVideoPreviewFragment mPreviewFragment;

    public VideoAlbum(boolean isSelectCamera) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(isSelectCamera);
    }

    public VideoAlbum(List<AlbumFile> videos) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(false);
        functionBean.withVideoList(videos);
    }

    /**
     * No null check is needed here because both constructors set functionBean before any filter
     * can be called.
     */
    public VideoAlbum videoDurationFilter(Filter<Long> filter) {
        functionBean.videoDurationFilter(filter);
        return this;
    }

    public VideoAlbum videoMaxSizeFilter(Filter<Long> filter) {
        functionBean.videoMaxSizeFilter(filter);
        return this;
    }

    public VideoAlbum videoTypeFilter(Filter<String> filter) {
        functionBean.videoTypeFilter(filter);
        return this;
    }

    public VideoAlbum filterVisibility(boolean filterVisibility) {
        functionBean.filterVisibility(filterVisibility);
        return this;
    }

    /**
     * 带有预览窗体的视频展示
     * @param mFragment
     */
    public void toVideoWithView(JPlayBaseFragment mFragment){

        // Closes any album panel opened through execute, so the preview does not sit on top of it.
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }

        // Pops a preview started by an earlier call, so only the new preview from this source
        // remains.
        if(mPreviewFragment != null){
            mPreviewFragment.pop();
        }

        mPreviewFragment = new AlbumSimpleVideoPreviewFragment();
        mPreviewFragment.setFunctionBean(functionBean);

        mFragment.start(mPreviewFragment);

    }


    @Override
    public void execute(FragmentManager fragmentManager) {
    }
}
