package com.example.qiwan.sdk.album.provider;

import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/** content:// uris for the app's files, through utilcode's file provider. */
public class FileProviderHelper {
    public static Uri getFormFileUri(File file) {
        return UriUtils.file2Uri(file);
    }
}
