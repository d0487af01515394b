package com.example.qiwan.sdk.album.utils;

/** Page events of a ViewPagerLayoutManager. */
public interface OnViewPagerListener {
    /** The first pages are laid out. */
    void onInitComplete();

    /** A page left the screen; isNext when the list moved forward. */
    void onPageRelease(boolean isNext, int position);

    /** A page settled; isBottom when it is the last one. */
    void onPageSelected(int position, boolean isBottom);
}
