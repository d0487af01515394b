package com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder;

/**
 * Something a view holder can be removed from: a holder, or the screen hosting a panel of holders.
 */
public interface ContentViewProxy {
    /** Removes the top content only. */
    default void removeFromParent() {
    }

    /** Removes the whole stack; hosts close themselves here. */
    default void removeAllFromParent() {
    }
}
