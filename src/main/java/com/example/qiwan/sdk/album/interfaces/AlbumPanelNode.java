package com.example.qiwan.sdk.album.interfaces;

import com.example.qiwan.sdk.album.bean.FunctionBean;

/** A fragment of the album that its child pages read the request from and close through. */
public interface AlbumPanelNode {
    FunctionBean getFunctionBean();

    void onBackPressed();

    void finish();
}
