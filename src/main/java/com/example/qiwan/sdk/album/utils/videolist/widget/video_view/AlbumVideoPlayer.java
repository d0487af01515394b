package com.example.qiwan.sdk.album.utils.videolist.widget.video_view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.qiwan.sdk.album.utils.videolist.visibility.items.ListItem;
import com.example.qiwan.video_player.jzvd.Jzvd;

/** The album's preview player, one per list row. */
public class AlbumVideoPlayer extends Jzvd implements ListItem {
    public AlbumVideoPlayer(Context context) {
        super(context);
    }

    public AlbumVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
