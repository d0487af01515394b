package com.example.qiwan.sdk.album.interfaces;

/** Told why the album gave no files. */
public interface FailedCallback {
    void onFailed(String message);
}
