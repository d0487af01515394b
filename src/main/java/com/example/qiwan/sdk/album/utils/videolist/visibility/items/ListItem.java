package com.example.qiwan.sdk.album.utils.videolist.visibility.items;

/** A row of a video list (its player). */
public interface ListItem {
}
