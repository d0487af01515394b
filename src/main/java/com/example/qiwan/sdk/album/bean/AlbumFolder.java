/*
 * Pairs a folder name with a list that starts empty and is handed out live, so callers fill it
 * directly.
 */
package com.example.qiwan.sdk.album.bean;

import java.util.ArrayList;
import java.util.List;

/** A named group of files, newest first. */
public class AlbumFolder {
    private final String name;
    private final List<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }
}
