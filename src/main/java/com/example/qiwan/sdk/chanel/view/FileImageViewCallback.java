package com.example.qiwan.sdk.chanel.view;

import java.util.List;

/** FileImageView calls onShowLoading before uploading and onResult with the uploaded entries. */
public interface FileImageViewCallback {

    void onShowLoading();

    void onResult(List<String> ls);
}
