// Stand-in for SmartTable (com.bin.david.form.core.SmartTable): a view that draws a list of row objects as a table,
// one column per @SmartColumn field, under a title row of the column names; it scrolls both ways and flings.
package com.bin.david.form.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final List<T> rows = new ArrayList<>();
    private final List<Column<T>> columns = new ArrayList<>();
    private final IDrawFormat<T> textFormat = new TextDrawFormat<>();
    private final CellInfo<T> cell = new CellInfo<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final OverScroller scroller;
    private final int pad, textColor, titleBg;
    private int[] widths = new int[0], tops = new int[0];
    private int titleHeight, contentWidth, contentHeight;
    private VelocityTracker velocity;
    private float lastX, lastY;

    public SmartTable(Context context) { this(context, null); }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        pad = dp(8);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
        titleBg = a.getColor(0, 0xFFEEEEEE);
        textColor = a.getColor(1, 0xFF333333);
        a.recycle();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        gridPaint.setStrokeWidth(Math.max(1, dp(1) / 2));
    }

    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    public TableConfig getConfig() { return config; }
    public List<Column<T>> getColumns() { return columns; }

    public void setData(List<T> data) {
        rows.clear();
        scrollTo(0, 0);
        addData(data, true);
    }

    /** Adds rows after (atEnd) or before the present ones. */
    public void addData(List<T> data, boolean atEnd) {
        if (data != null) rows.addAll(atEnd ? rows.size() : 0, data);
        if (columns.isEmpty() && !rows.isEmpty()) createColumns(rows.get(0).getClass());
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        measureCells();
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    private void createColumns(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                SmartColumn a = f.getAnnotation(SmartColumn.class);
                if (a != null) columns.add(new Column<>(a.id(), f));
            }
        Collections.sort(columns, (x, y) -> Integer.compare(x.getId(), y.getId()));
    }

    @SuppressWarnings("unchecked")
    private IDrawFormat<T> formatOf(Column<T> column) {
        return column.getDrawFormat() != null ? (IDrawFormat<T>) column.getDrawFormat() : textFormat;
    }

    private CellInfo<T> cellAt(int row, int col) {
        cell.column = columns.get(col);
        cell.data = rows.get(row);
        cell.value = cell.column.format(cell.data);
        cell.row = row;
        cell.col = col;
        return cell;
    }

    private void measureCells() {
        int n = columns.size();
        widths = new int[n];
        tops = new int[rows.size() + 1];
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics m = paint.getFontMetrics();
        titleHeight = (int) Math.ceil(m.descent - m.ascent) + 2 * pad;
        for (int j = 0; j < n; j++) {
            String name = columns.get(j).getColumnName();
            widths[j] = (int) Math.ceil(paint.measureText(name == null ? "" : name));
        }
        paint.setTypeface(Typeface.DEFAULT);
        tops[0] = titleHeight;
        for (int i = 0; i < rows.size(); i++) {
            int h = 0;
            for (int j = 0; j < n; j++) {
                IDrawFormat<T> f = formatOf(columns.get(j));
                widths[j] = Math.max(widths[j], f.measureWidth(cellAt(i, j), paint));
                h = Math.max(h, f.measureHeight(cellAt(i, j), paint));
            }
            tops[i + 1] = tops[i] + h + 2 * pad;
        }
        contentWidth = 0;
        for (int j = 0; j < n; j++) contentWidth += widths[j] += 2 * pad;
        int spare = getWidth() - contentWidth;
        for (int j = 0; j < n && spare > 0; j++) widths[j] += spare / n + (j < spare % n ? 1 : 0);
        if (spare > 0) contentWidth = getWidth();
        contentHeight = tops[rows.size()];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyDataChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (columns.isEmpty()) return;
        gridPaint.setColor((textColor & 0xFFFFFF) | 0x33000000);
        int top = getScrollY(), bottom = top + getHeight();
        for (int i = 0; i < rows.size(); i++) {
            if (tops[i + 1] < top || tops[i] > bottom) continue;
            for (int j = 0, x = 0; j < columns.size(); x += widths[j++]) {
                CellInfo<T> c = cellAt(i, j);
                paint.setColor(textColor);
                rect.set(x + pad, tops[i] + pad, x + widths[j] - pad, tops[i + 1] - pad);
                formatOf(columns.get(j)).draw(canvas, rect, c, paint);
                rect.set(x, tops[i], x + widths[j], tops[i + 1]);
                config.getTableGridFormat().drawContentGrid(canvas, j, i, rect, c, gridPaint);
            }
        }
        int y = config.isFixedXSequence() ? top : 0;
        paint.setColor(titleBg);
        canvas.drawRect(0, y, Math.max(contentWidth, getScrollX() + getWidth()), y + titleHeight, paint);
        paint.setColor(textColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics m = paint.getFontMetrics();
        for (int j = 0, x = 0; j < columns.size(); x += widths[j++]) {
            String name = columns.get(j).getColumnName();
            canvas.drawText(name == null ? "" : name, x + widths[j] / 2f, y + titleHeight / 2f - (m.ascent + m.descent) / 2, paint);
        }
        canvas.drawLine(0, y + titleHeight, contentWidth, y + titleHeight, gridPaint);
        paint.setTypeface(Typeface.DEFAULT);
    }

    private int maxX() { return Math.max(0, contentWidth - getWidth()); }
    private int maxY() { return Math.max(0, contentHeight - getHeight()); }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, maxX())), Math.max(0, Math.min(y, maxY())));
    }

    @Override
    protected int computeHorizontalScrollRange() { return Math.max(contentWidth, getWidth()); }
    @Override
    protected int computeVerticalScrollRange() { return Math.max(contentHeight, getHeight()); }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Touch input only drags and flings here, with no pinch zoom, unlike the library's table when
     * zoom is turned on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastX - e.getX()), (int) (lastY - e.getY()));
                break;
            case MotionEvent.ACTION_UP:
                velocity.computeCurrentVelocity(1000);
                scroller.fling(getScrollX(), getScrollY(), (int) -velocity.getXVelocity(), (int) -velocity.getYVelocity(), 0, maxX(), 0, maxY());
                postInvalidateOnAnimation();
            case MotionEvent.ACTION_CANCEL:
                velocity.recycle();
                velocity = null;
                break;
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
