/*
 * Holds one media entry's fixed metadata plus a mutable path and picked flag, with identity based
 * on the path alone.
 */
package com.example.qiwan.sdk.album.bean;

/** A picture or video of the device (or a url); equal when the paths are. */
public class AlbumFile {
    /**
     * Values compared with getMediaType, as FunctionVideoBean.isFiltered does.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    private final String bucketName;
    private final String mimeType;
    private final long addDate;
    private final long size;
    private final long duration;
    private final int mediaType;
    /**
     * Selection state; not part of equals or hashCode.
     */
    private boolean checked;

    public AlbumFile(String path, String bucketName, String mimeType, long addDate, long size, long duration, int mediaType) {
        this.path = path;
        this.bucketName = bucketName;
        this.mimeType = mimeType;
        this.addDate = addDate;
        this.size = size;
        this.duration = duration;
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changing the path changes the hash, so a file already held in a hash set such as
     * FunctionBean's checked files may not be found afterwards.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /** Path of an edited copy; none is made here, so null. */
    public String getEditorPath() {
        return null;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** Seconds since the epoch. */
    public long getAddDate() {
        return addDate;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }

    /** Milliseconds (videos). */
    public long getDuration() {
        return duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * A null path and any path starting with http, https included, count as not local.
     */
    public boolean isFormLocal() {
        return path != null && !path.startsWith("http");
    }

    @Override
    public boolean equals(Object o) {
        // Two files with null paths are equal only when they are the same object; the checked flag
        // and other fields are ignored.
        return this == o || o instanceof AlbumFile && path != null && path.equals(((AlbumFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
