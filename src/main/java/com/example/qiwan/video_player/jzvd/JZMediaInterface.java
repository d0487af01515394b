package com.example.qiwan.video_player.jzvd;

import android.view.Surface;

/**
 * The decoder behind a Jzvd, made by Jzvd through the (Jzvd) constructor. It plays jzvd.jzDataSource
 * onto the given surface and reports back through jzvd.onPrepared/onCompletion/onError/onVideoSizeChanged.
 */
public abstract class JZMediaInterface {
    public final Jzvd jzvd;

    public JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    public abstract void prepare(Surface surface);

    public abstract void start();

    public abstract void pause();

    public abstract void release();
}
