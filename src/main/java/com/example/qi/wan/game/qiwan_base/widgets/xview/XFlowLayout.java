/*
 * Reuses XGridLayout's adapter filling, measuring and layout passes but overrides two steps: each
 * child is measured on its own and placed by a running cursor that wraps at the right padding
 * edge.
 */
package com.example.qi.wan.game.qiwan_base.widgets.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An XGridLayout whose items keep their own size and flow left to right, wrapping into new lines. */
public class XFlowLayout extends XGridLayout {
    public XFlowLayout(Context context) {
        super(context);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the child size itself within the parent's width spec, with no limit on height.
     */
    @Override
    protected void measureItem(View child, int widthMeasureSpec, int width) {
        measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
    }

    @Override
    protected int place(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // An item starting a line never wraps, so one wider than the line stays alone on it;
            // with 300 px free, items of 120, 120 and 120 put the third at the start of line two.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                int l = x + lp.leftMargin;
                int t = y + lp.topMargin;
                c.layout(l, t, l + c.getMeasuredWidth(), t + c.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        return y + lineHeight + getPaddingBottom();
    }
}
