// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.IBottomView): the view shown below the content
// while it is pulled up and while more is loaded.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();
    /** fraction: pulled distance over the distance that starts loading (1 and more: letting go loads). */
    void onPullingUp(float fraction);
    /** Loading has started. */
    void startAnim();
    /** Loading is over and the bottom view is hidden again. */
    void reset();
}
