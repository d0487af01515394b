// Stand-in for SmartTable (com.bin.david.form.data.column.Column): one column, read from a @SmartColumn field of the
// row class; its title and the format that draws its cells can be changed.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.reflect.Field;

public class Column<T> {
    private final int id;
    private final Field field;
    private String columnName;
    private IDrawFormat<?> drawFormat;

    public Column(int id, Field field) {
        this.id = id;
        this.field = field;
        field.setAccessible(true);
        columnName = field.getName();
    }

    public int getId() { return id; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public IDrawFormat<?> getDrawFormat() { return drawFormat; }
    public void setDrawFormat(IDrawFormat<?> drawFormat) { this.drawFormat = drawFormat; }

    /** The cell text of this column for a row object. */
    public String format(T row) {
        try {
            Object v = field.get(row);
            return v == null ? "" : String.valueOf(v);
        } catch (IllegalAccessException e) {
            return "";
        }
    }
}
