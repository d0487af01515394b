package com.example.qiwan.video_player.jzvd;

/** What a Jzvd plays: one url or local path. */
public class JZDataSource {
    private final Object url;
    public boolean looping = false;
    /** True when the url is a file on this device. */
    public boolean isLocal = false;

    public JZDataSource(String url) {
        this.url = url;
    }

    public Object getCurrentUrl() {
        return url;
    }

    public boolean containsTheUrl(Object object) {
        return object != null && object.equals(url);
    }
}
