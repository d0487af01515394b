package com.example.qiwan.sdk.album;

import com.example.qiwan.sdk.album.impl.ImageAlbum;
import com.example.qiwan.sdk.album.impl.VideoAlbum;

/** Entry to the media album: each call builds a new request. */
public class Album {
    private static final Album INSTANCE = new Album();

    public static Album getInstance() {
        return INSTANCE;
    }

    /** One picture. */
    public ImageAlbum singleImage(boolean camera) {
        return new ImageAlbum(camera);
    }

    /** Up to 9 pictures unless setMaxSelectCount says otherwise. */
    public ImageAlbum multipleImageAlbum(boolean camera) {
        return new ImageAlbum(camera).setMaxSelectCount(9);
    }

    /** One video. */
    public VideoAlbum singleVideo() {
        return new VideoAlbum(false);
    }
}
