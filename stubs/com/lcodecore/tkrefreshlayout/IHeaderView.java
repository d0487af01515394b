// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.IHeaderView): the view shown above the content
// while it is pulled down and while it refreshes.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();
    /** fraction: pulled distance over the distance that starts a refresh (1 and more: letting go refreshes). */
    void onPullingDown(float fraction);
    /** The refresh has started. */
    void startAnim();
    /** The refresh is over and the header is hidden again. */
    void reset();
}
