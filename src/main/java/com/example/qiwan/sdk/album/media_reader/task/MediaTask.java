/*
 * Scans device media off the main thread and hands the resulting folders to a callback on the main
 * thread. doInBackground chooses a reader by the bean's media type, loads every folder, and marks
 * as checked the files the bean already lists as checked. onPostExecute passes the folder list to
 * the Callback given to setCallback, which must be set before the task runs for the result to be
 * delivered.
 */
package com.example.qiwan.sdk.album.media_reader.task;

import android.os.AsyncTask;

import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.AlbumFolder;
import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.media_reader.AlbumMediaReader;
import com.example.qiwan.sdk.album.media_reader.AllMediaReader;
import com.example.qiwan.sdk.album.media_reader.ImageMediaReader;
import com.example.qiwan.sdk.album.media_reader.VideoMediaReader;

import java.util.List;
import java.util.Set;

public class MediaTask extends AsyncTask<Void, Void, ResultWrapper> {


    private Callback mCallback;

    private final FunctionBean functionBean;

    public MediaTask(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }

    public MediaTask setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected ResultWrapper doInBackground(Void... voids) {
        ResultWrapper resultWrapper = new ResultWrapper();
        if (functionBean == null) {
            return resultWrapper;
        }
        String mediaType = functionBean.getMediaType();
        AlbumMediaReader mediaReader = null;
        // Any type other than image, video or all leaves the reader null, so an empty
        // ResultWrapper is returned and the callback receives an empty list.
        switch (mediaType) {
            case "image":
                mediaReader = new ImageMediaReader();
                break;
            case "video":
                mediaReader = new VideoMediaReader();
                break;
            case "all":
                mediaReader = new AllMediaReader();
                break;
        }
        if (mediaReader == null)
            return resultWrapper;

        List<AlbumFolder> albumFolderList = mediaReader.getAllMediaFile();
        Set<AlbumFile> checkedFileList = functionBean.getCheckedFiles();

        // Only the first folder's files are marked from the selection, and the reader's list must
        // hold at least one folder here.
        AlbumFolder albumFolder = albumFolderList.get(0);
        List<AlbumFile> albumFileList = albumFolder.getAlbumFiles();
        // Matching uses equals, so a checked file that is no longer among the scanned files
        // matches nothing and is skipped.
        for (AlbumFile checkedFile : checkedFileList) {
            for (int i = 0, size = albumFileList.size(); i < size; i++) {
                AlbumFile albumFile = albumFileList.get(i);
                if (checkedFile.equals(albumFile)) {
                    albumFile.setChecked(true);
                }
            }
        }
        resultWrapper.getAlbumFolders().addAll(albumFolderList);
        return resultWrapper;
    }

    @Override
    protected void onPostExecute(ResultWrapper resultWrapper) {
        super.onPostExecute(resultWrapper);
        if (mCallback != null) {
            mCallback.onScanCallback(resultWrapper.getAlbumFolders());
        }
    }
}
