package com.example.qiwan.sdk.album.media_reader.task;

import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.List;

/** Gets a MediaTask's folders on the main thread. */
public interface Callback {
    void onScanCallback(List<AlbumFolder> folders);
}
