// Stand-in for MMKV (com.tencent.mmkv.MMKV), whose library is native Android code only: initialize() sets up the
// store's root folder <filesDir>/mmkv and returns its path.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
