/*
 * Shows a poster and, once started, plays a JZDataSource on a TextureView placed beneath the
 * poster. The static CURRENT_JZVD makes starting one view reset whichever view played before.
 * startVideo builds the decoder by reflection and adds the TextureView. When the surface appears,
 * the decoder is prepared on it, and its callbacks then drive state and the poster's visibility.
 * Taps move between playing and paused or start again, and fitTexture sizes the TextureView from
 * the reported video size and the display type.
 */
package com.example.qiwan.video_player.jzvd;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A plain video view: a poster until playback starts, then the video on a TextureView; a tap
 * pauses, resumes or restarts. One video plays at a time (CURRENT_JZVD).
 */
public abstract class Jzvd extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_AUTO_COMPLETE = 4;
    public static final int STATE_ERROR = 5;
    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;

    /** 0: fit inside, 1: stretch to the view, 2: fill and crop, 3: the video's own size. */
    public static int VIDEO_IMAGE_DISPLAY_TYPE = 0;
    /**
     * The one view holding a decoder. releaseAllVideos and onError clear it, and startVideo sets
     * it.
     */
    public static Jzvd CURRENT_JZVD;

    public JZDataSource jzDataSource;
    public int state = STATE_NORMAL;
    public int screen = SCREEN_NORMAL;
    public final ImageView posterImageView;
    public JZMediaInterface mediaInterface;
    /**
     * startVideo needs a public constructor taking a Jzvd; a class without one makes it throw
     * IllegalStateException.
     */
    protected Class<? extends JZMediaInterface> mediaInterfaceClass = JZMediaSystem.class;
    protected TextureView textureView;
    /**
     * Wraps the TextureView's SurfaceTexture. It is created in onSurfaceTextureAvailable and
     * released in reset.
     */
    private Surface surface;
    /**
     * Stays 0 until the decoder reports a size; fitTexture does nothing while either dimension is
     * 0.
     */
    private int videoWidth;
    private int videoHeight;

    public Jzvd(Context context) {
        this(context, null);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        posterImageView = new ImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public static void setVideoImageDisplayType(int type) {
        VIDEO_IMAGE_DISPLAY_TYPE = type;
        // Only the current view is resized at once; other views take the new type at their next
        // fitTexture.
        if (CURRENT_JZVD != null) CURRENT_JZVD.fitTexture();
    }

    public static void releaseAllVideos() {
        Jzvd jzvd = CURRENT_JZVD;
        // The field is cleared before reset, so a check of CURRENT_JZVD reached during teardown no
        // longer finds this view.
        CURRENT_JZVD = null;
        if (jzvd != null) jzvd.reset();
    }

    /** A full-screen player closes on back: true when it did. */
    public static boolean backPress() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.screen == SCREEN_FULLSCREEN) {
            releaseAllVideos();
            return true;
        }
        return false;
    }

    public void setUp(JZDataSource dataSource, int screen, Class<? extends JZMediaInterface> mediaInterfaceClass) {
        // A current view given a source without its playing URL is stopped, while one whose source
        // still holds the URL keeps playing. On the first setUp, jzDataSource is null and null is
        // passed to containsTheUrl.
        if (CURRENT_JZVD == this && !dataSource.containsTheUrl(jzDataSource == null ? null : jzDataSource.getCurrentUrl())) {
            releaseAllVideos();
        }
        jzDataSource = dataSource;
        this.screen = screen;
        this.mediaInterfaceClass = mediaInterfaceClass;
    }

    public void startVideo() {
        // Either another view's playback is released or this view's own decoder and surface are
        // reset, so every start begins from STATE_NORMAL.
        if (CURRENT_JZVD != this) releaseAllVideos();
        else reset();
        CURRENT_JZVD = this;
        try {
            mediaInterface = mediaInterfaceClass.getConstructor(Jzvd.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        state = STATE_PREPARING;
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // Index 0 puts the video under the poster, which stays visible until onPrepared hides it.
        // The decoder is prepared only once onSurfaceTextureAvailable fires.
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Resumes a paused video of this view, else starts it unless it is already loading or playing. */
    public void startVideoAfterPreloading() {
        // For example, a tap-paused current view resumes in place. A current view that is idle,
        // completed or in error is started anew, and so is any view that is not current.
        if (CURRENT_JZVD == this && state == STATE_PAUSE) {
            mediaInterface.start();
            state = STATE_PLAYING;
        } else if (CURRENT_JZVD != this || (state != STATE_PREPARING && state != STATE_PLAYING)) {
            startVideo();
        }
    }

    protected void reset() {
        // The fields are nulled before anything is released, so onPrepared and
        // onSurfaceTextureAvailable return early if they arrive during or after teardown.
        JZMediaInterface media = mediaInterface;
        TextureView texture = textureView;
        mediaInterface = null;
        textureView = null;
        if (media != null) media.release();
        if (texture != null) {
            // The listener is dropped before removeView, so detaching the texture cannot reach
            // onSurfaceTextureDestroyed and release all videos again.
            texture.setSurfaceTextureListener(null);
            removeView(texture);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        videoWidth = 0;
        videoHeight = 0;
        state = STATE_NORMAL;
        posterImageView.setVisibility(VISIBLE);
    }

    public void onPrepared() {
        if (mediaInterface == null) return;
        mediaInterface.start();
        state = STATE_PLAYING;
        posterImageView.setVisibility(GONE);
    }

    public void onCompletion() {
        state = STATE_AUTO_COMPLETE;
        posterImageView.setVisibility(VISIBLE);
    }

    public void onError(int what, int extra) {
        // STATE_ERROR is set after reset, which would otherwise leave STATE_NORMAL.
        if (CURRENT_JZVD == this) CURRENT_JZVD = null;
        reset();
        state = STATE_ERROR;
    }

    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitTexture();
    }

    @Override
    public void onClick(View v) {
        // A tap while preparing is ignored. From idle, completed or error, a tap restarts playback
        // only once a source is set.
        if (state == STATE_PLAYING) {
            mediaInterface.pause();
            state = STATE_PAUSE;
        } else if (state == STATE_PAUSE) {
            mediaInterface.start();
            state = STATE_PLAYING;
        } else if (state != STATE_PREPARING && jzDataSource != null) {
            startVideo();
        }
    }

    private void fitTexture() {
        int w = getWidth(), h = getHeight();
        // Without a texture, a video size or a laid-out view, sizing waits for the next
        // onSizeChanged or onVideoSizeChanged.
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) return;
        // Example: a 1280x720 video in an 800x600 view gives fit = min(0.625, 0.833) = 0.625, so
        // 800x450. Crop = 0.833 gives 1067x600, centred and cut off at the view's edges.
        float fit = Math.min(w / (float) videoWidth, h / (float) videoHeight);
        float crop = Math.max(w / (float) videoWidth, h / (float) videoHeight);
        int tw, th;
        switch (VIDEO_IMAGE_DISPLAY_TYPE) {
            case 1:
                tw = w;
                th = h;
                break;
            case 2:
                tw = Math.round(videoWidth * crop);
                th = Math.round(videoHeight * crop);
                break;
            case 3:
                tw = videoWidth;
                th = videoHeight;
                break;
            // Any type other than 1, 2 or 3 fits the video inside the view.
            default:
                tw = Math.round(videoWidth * fit);
                th = Math.round(videoHeight * fit);
        }
        textureView.setLayoutParams(new LayoutParams(tw, th, Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the texture's layout params change after the current layout pass rather than
        // during it.
        post(this::fitTexture);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (mediaInterface == null) return;
        surface = new Surface(texture);
        mediaInterface.prepare(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Losing the current view's surface stops playback. Returning true lets the TextureView
        // release the SurfaceTexture itself.
        if (CURRENT_JZVD == this) releaseAllVideos();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
