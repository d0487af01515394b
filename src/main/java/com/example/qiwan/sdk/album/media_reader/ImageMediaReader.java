package com.example.qiwan.sdk.album.media_reader;

import android.provider.MediaStore;

import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.List;

/** The device's pictures. */
public class ImageMediaReader extends AlbumMediaReader {
    @Override
    public List<AlbumFolder> getAllMediaFile() {
        return toFolders(query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false));
    }
}
