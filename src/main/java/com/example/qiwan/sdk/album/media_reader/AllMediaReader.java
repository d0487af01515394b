/*
 * Merges picture and video rows into one list, newest first, then groups it into folders.
 */
package com.example.qiwan.sdk.album.media_reader;

import android.provider.MediaStore;

import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.Collections;
import java.util.List;

/** The device's pictures and videos together, newest first. */
public class AllMediaReader extends AlbumMediaReader {
    @Override
    public List<AlbumFolder> getAllMediaFile() {
        List<AlbumFile> files = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        files.addAll(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true));
        // Each list arrives sorted, but once appended they are not; this descending sort by add
        // date interleaves them.
        Collections.sort(files, (a, b) -> Long.compare(b.getAddDate(), a.getAddDate()));
        return toFolders(files);
    }
}
