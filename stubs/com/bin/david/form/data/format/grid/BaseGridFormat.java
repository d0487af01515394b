// Stand-in for SmartTable (com.bin.david.form.data.format.grid.BaseGridFormat): draws the grid lines of each content
// cell, its bottom line when isShowHorizontalLine and its right line.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public class BaseGridFormat {
    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo<?> cellInfo, Paint paint) {
        if (isShowHorizontalLine(col, row, cellInfo)) canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
    }

    public boolean isShowHorizontalLine(int col, int row, CellInfo<?> cellInfo) { return true; }
}
