// Stand-in for SmartTable (com.bin.david.form.data.format.draw.TextDrawFormat): the default cell format, the cell
// text centred in its cell.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

/**
 * Measures and draws the text as one centred line, while the library's format also splits it at
 * line breaks.
 */
public class TextDrawFormat<T> implements IDrawFormat<T> {
    @Override
    public int measureWidth(CellInfo<T> cell, Paint paint) { return (int) Math.ceil(paint.measureText(cell.value)); }

    @Override
    public int measureHeight(CellInfo<T> cell, Paint paint) {
        Paint.FontMetrics m = paint.getFontMetrics();
        return (int) Math.ceil(m.descent - m.ascent);
    }

    @Override
    public void draw(Canvas canvas, Rect rect, CellInfo<T> cell, Paint paint) {
        Paint.FontMetrics m = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(cell.value, rect.exactCenterX(), rect.exactCenterY() - (m.ascent + m.descent) / 2, paint);
    }
}
