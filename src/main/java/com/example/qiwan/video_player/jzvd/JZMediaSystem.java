/*
 * Plays a Jzvd view's data source through one android.media.MediaPlayer at a time. prepare
 * replaces any earlier player, and start, pause and release act on whichever player is current.
 * Each listener reports to the view only while its player is still the current one.
 */
package com.example.qiwan.video_player.jzvd;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

/** The default decoder, on android.media.MediaPlayer. */
public class JZMediaSystem extends JZMediaInterface {
    private MediaPlayer player;

    public JZMediaSystem(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare(Surface surface) {
        // Releasing first leaves only the new player current, so the identity checks below drop
        // late callbacks from the old one.
        release();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setLooping(jzvd.jzDataSource.looping);
        mp.setOnPreparedListener(p -> {
            if (player == p) jzvd.onPrepared();
        });
        mp.setOnCompletionListener(p -> {
            if (player == p) jzvd.onCompletion();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (player == p) jzvd.onError(what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            return true;
        });
        mp.setOnVideoSizeChangedListener((p, w, h) -> {
            if (player == p) jzvd.onVideoSizeChanged(w, h);
        });
        try {
            mp.setDataSource(jzvd.getContext(), Uri.parse(String.valueOf(jzvd.jzDataSource.getCurrentUrl())));
            mp.setSurface(surface);
            mp.prepareAsync();
        } catch (Exception e) {
            jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void start() {
        if (player != null) player.start();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void release() {
        if (player != null) {
            // The field is cleared before release, so any callback from this player fails its
            // check against player.
            MediaPlayer p = player;
            player = null;
            p.release();
        }
    }
}
