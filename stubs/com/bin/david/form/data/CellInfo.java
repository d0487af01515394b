// Stand-in for SmartTable (com.bin.david.form.data.CellInfo): the cell being measured or drawn.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public Column<T> column;
    /** The row object and the cell's text. */
    public T data;
    public String value;
    public int row, col;
}
