/*
 * Fixes the media type to video and decides per file whether it is filtered by asking each
 * configured filter in turn.
 */
package com.example.qiwan.sdk.album.bean;

import java.util.ArrayList;
import java.util.List;

/** A video request: filters on duration, size and type, and whether filtered videos are still shown. */
public class FunctionVideoBean extends FunctionBean {
    private List<AlbumFile> videoList = new ArrayList<>();
    private Filter<Long> durationFilter;
    private Filter<Long> sizeFilter;
    private Filter<String> typeFilter;
    /**
     * Defaults to true, so filtered videos stay visible unless turned off.
     */
    private boolean filterVisibility = true;

    public FunctionVideoBean() {
        super("video");
    }

    /**
     * Keeps the given list itself, replacing the initial empty one.
     */
    public void withVideoList(List<AlbumFile> videos) {
        videoList = videos;
    }

    public List<AlbumFile> getVideoList() {
        return videoList;
    }

    public void videoDurationFilter(Filter<Long> filter) {
        durationFilter = filter;
    }

    public void videoMaxSizeFilter(Filter<Long> filter) {
        sizeFilter = filter;
    }

    public void videoTypeFilter(Filter<String> filter) {
        typeFilter = filter;
    }

    /** False: filtered videos are hidden; true: shown but not pickable. */
    public void filterVisibility(boolean filterVisibility) {
        this.filterVisibility = filterVisibility;
    }

    public boolean isFilterVisibility() {
        return filterVisibility;
    }

    public boolean isFiltered(AlbumFile file) {
        // Non-video files are never filtered.
        if (file.getMediaType() != AlbumFile.TYPE_VIDEO) return false;
        // Any one filter returning true filters the file and null filters are skipped; a size
        // filter s -> s > 10000000 filters a 20000000-byte video.
        return (durationFilter != null && durationFilter.filter(file.getDuration()))
                || (sizeFilter != null && sizeFilter.filter(file.getSize()))
                || (typeFilter != null && typeFilter.filter(file.getMimeType()));
    }
}
