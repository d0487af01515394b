// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer): the video cache the SDK keeps one of;
// the code only creates it, so only its cache folder is set up.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {
    private final File cacheRoot;

    public HttpProxyCacheServer(Context context) {
        cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        cacheRoot.mkdirs();
    }
}
