package com.example.qiwan.sdk.album.utils;

import com.example.qiwan.video_player.jzvd.JZMediaSystem;
import com.example.qiwan.video_player.jzvd.Jzvd;

/** The album players' decoder: the in-tree MediaPlayer one, which plays local paths and urls alike. */
public class JZMediaExo extends JZMediaSystem {
    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }
}
