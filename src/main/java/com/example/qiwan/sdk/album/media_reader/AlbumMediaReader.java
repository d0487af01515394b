/*
 * Turns MediaStore rows into AlbumFile lists and groups them into AlbumFolder lists. A subclass
 * implements getAllMediaFile by calling query for each content URI it needs, merging the results,
 * then passing them to toFolders, as AllMediaReader does. Both helpers read the application
 * context through SevenWAppGlobals.
 */
package com.example.qiwan.sdk.album.media_reader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the device's media from MediaStore into folders: folder 0 holds every file, then one per bucket. */
public abstract class AlbumMediaReader {

    public abstract List<AlbumFolder> getAllMediaFile();

    /** Newest first; a query that fails (no permission) gives no files. */
    protected static List<AlbumFile> query(Uri uri, boolean video) {
        List<AlbumFile> files = new ArrayList<>();
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE,
                MediaStore.Video.Media.DURATION};
        // For pictures the sixth column, DURATION, is dropped; only video rows read index 5, so
        // the shorter projection is never read past its end.
        if (!video) columns = Arrays.copyOf(columns, 5);
        Context context = SevenWAppGlobals.getContext();
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor ends the loop at once and leaves the list empty.
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null) continue;
                files.add(new AlbumFile(path, c.getString(1), c.getString(2), c.getLong(3), c.getLong(4),
                        video ? c.getLong(5) : 0, video ? AlbumFile.TYPE_VIDEO : AlbumFile.TYPE_IMAGE));
            }
        } catch (RuntimeException e) {
            // Discards rows read before the failure, so callers get all rows or none.
            files.clear();
        }
        return files;
    }

    protected static List<AlbumFolder> toFolders(List<AlbumFile> files) {
        AlbumFolder all = new AlbumFolder(SevenWAppGlobals.getContext().getString(R.string.album_all));
        // LinkedHashMap keeps buckets in the order of their first file, so with newest-first input
        // the newest file's folder comes right after folder 0.
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        for (AlbumFile file : files) {
            all.getAlbumFiles().add(file);
            String name = file.getBucketName();
            // A file with no bucket name is listed only in the all folder.
            if (name == null) continue;
            AlbumFolder folder = buckets.get(name);
            if (folder == null) buckets.put(name, folder = new AlbumFolder(name));
            folder.getAlbumFiles().add(file);
        }
        List<AlbumFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(buckets.values());
        return folders;
    }
}
