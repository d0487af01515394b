/*
 * Rebuilds all children from the adapter through fill on every adapter change, setAdapter or
 * setMaxItem, then lays them out in rows of equal columns. onMeasure sizes each child with
 * measureItem and takes the height from a dry run of place; onLayout runs place again to position
 * them, and subclasses change only those two steps.
 */
package com.example.qi.wan.game.qiwan_base.widgets.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.qi.wan.game.qiwan_base.widgets.xview.adapter.XBaseAdapter;

/**
 * Shows up to maxItem views of its adapter in a grid of android:columnCount equal columns (default
 * 1), rebuilt whenever the adapter's data change.
 */
public class XGridLayout extends ViewGroup {
    /**
     * Read once from the raw android:columnCount attribute and kept at least 1.
     */
    private final int mColumns;
    private XBaseAdapter mAdapter;
    private int mMaxItem = Integer.MAX_VALUE;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int columns = attrs == null ? 1 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "columnCount", 1);
        mColumns = Math.max(1, columns);
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Unregisters from the old adapter first so its changes no longer rebuild this view.
     */
    public void setAdapter(XBaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    public int getMaxItem() {
        return mMaxItem;
    }

    public void setMaxItem(int maxItem) {
        mMaxItem = maxItem;
        fill();
    }

    /**
     * Discards every child and asks the adapter for new views, capped at maxItem; no adapter or a
     * cap of 0 or less leaves it empty.
     */
    private void fill() {
        removeAllViews();
        int n = mAdapter == null ? 0 : Math.min(mAdapter.getCount(), mMaxItem);
        for (int i = 0; i < n; i++) {
            addView(mAdapter.getView(i, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size whatever the mode; the height is place's total limited by the
        // height spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureItem(getChildAt(i), widthMeasureSpec, width);
        }
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Measures one child: here to the width of a column. */
    protected void measureItem(View child, int widthMeasureSpec, int width) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // Integer division leaves the remainder unused: width 1000 with 20 px padding each side
        // and 3 columns gives 320 px columns, and a child with 10 px side margins is measured
        // exactly 300 wide; only a fixed child height is kept, others get an unbounded height.
        int column = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
        child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, column - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
    }

    /** Places the measured children (laying them out if layout) and gives the height they take. */
    protected int place(int width, boolean layout) {
        int column = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            // The column is i modulo the column count, so with 3 columns items 0 to 2 form row one
            // and items 3 and 4 row two.
            int x = getPaddingLeft() + (i % mColumns) * column + lp.leftMargin;
            if (layout) {
                c.layout(x, y + lp.topMargin, x + c.getMeasuredWidth(), y + lp.topMargin + c.getMeasuredHeight());
            }
            rowHeight = Math.max(rowHeight, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            // A row ends at its last column or at the last child, adding its tallest item, margins
            // included, to y.
            if (i % mColumns == mColumns - 1 || i == getChildCount() - 1) {
                y += rowHeight;
                rowHeight = 0;
            }
        }
        return y + getPaddingBottom();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Rejecting other params makes addView convert them, so the casts in measureItem and place
     * hold for every child.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
