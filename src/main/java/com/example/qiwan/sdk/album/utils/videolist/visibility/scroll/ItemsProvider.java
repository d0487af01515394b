package com.example.qiwan.sdk.album.utils.videolist.visibility.scroll;

import com.example.qiwan.sdk.album.utils.videolist.visibility.items.ListItem;

/** Gives the rows of a video list: null for a row not laid out. */
public interface ItemsProvider {
    ListItem getListItem(int position);

    int listItemSize();
}
