// Stand-in for SmartTable (com.bin.david.form.data.format.draw.IDrawFormat): measures and draws the cells of a
// column. The paint comes set to the table's text size and colour.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public interface IDrawFormat<T> {
    int measureWidth(CellInfo<T> cell, Paint paint);
    int measureHeight(CellInfo<T> cell, Paint paint);
    /** rect: the cell without its padding. */
    void draw(Canvas canvas, Rect rect, CellInfo<T> cell, Paint paint);
}
