package com.example.qiwan.sdk.album.interfaces;

import com.example.qiwan.sdk.album.bean.AlbumFile;

import java.util.List;

/** Gets the files the user confirmed. */
public interface SuccessCallback {
    void onSuccess(List<AlbumFile> files);
}
