package com.example.qiwan.sdk.album.media_reader.task;

import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

/** What a MediaTask scan found. */
public class ResultWrapper {
    private final List<AlbumFolder> albumFolders = new ArrayList<>();

    public List<AlbumFolder> getAlbumFolders() {
        return albumFolders;
    }
}
