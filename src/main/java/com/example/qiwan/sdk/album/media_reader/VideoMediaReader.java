package com.example.qiwan.sdk.album.media_reader;

import android.provider.MediaStore;

import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.List;

/** The device's videos. */
public class VideoMediaReader extends AlbumMediaReader {
    @Override
    public List<AlbumFolder> getAllMediaFile() {
        return toFolders(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true));
    }
}
