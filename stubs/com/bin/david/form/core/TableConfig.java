// Stand-in for SmartTable (com.bin.david.form.core.TableConfig): whether the title row stays on top while the rows
// scroll, and the grid format.
package com.bin.david.form.core;

import com.bin.david.form.data.format.grid.BaseGridFormat;

public class TableConfig {
    private boolean fixedXSequence;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();

    public boolean isFixedXSequence() { return fixedXSequence; }
    public void setFixedXSequence(boolean fixed) { fixedXSequence = fixed; }
    public BaseGridFormat getTableGridFormat() { return tableGridFormat; }
    public void setTableGridFormat(BaseGridFormat format) { tableGridFormat = format; }
}
