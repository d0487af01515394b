package com.example.qiwan.sdk.album.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals;

import java.io.File;

/** content:// uris for the app's files, through the FileProvider "<package>.fileprovider". */
public class FileProviderHelper {
    public static Uri getFormFileUri(File file) {
        Context context = SevenWAppGlobals.getContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
