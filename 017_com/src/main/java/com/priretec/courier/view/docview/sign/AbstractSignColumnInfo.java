/*
 * Shared base for the sign table's column descriptors, each turning one ISignInfo into a cell
 * value. It keeps the header name and tooltip. It also keeps a column class that defaults to
 * String and that subclasses may replace. The table model sets a document for columns that need it
 * as context.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.ui.table.IColumnInfo;

import javax.swing.Icon;

public abstract class AbstractSignColumnInfo implements IColumnInfo<ISignInfo> {

    private String columnName;
    private String columnToolTip;
    protected Class<?> columnClass;
    protected Icon icon;
    protected Doc doc;

    protected AbstractSignColumnInfo(String columnName,
            String columnToolTip) {
        this.columnName = columnName;
        this.columnToolTip = columnToolTip;
        this.columnClass = String.class;
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    public String getColumnToolTip() {
        return columnToolTip;
    }

    @Override
    public Icon getHeaderIcon() {
        // No sign column has a header icon.
        return null;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Every sign column reports itself as sortable.
     */
    public boolean isSorting() {
        return true;
    }

    public void setDoc(Doc doc) {
        this.doc = doc;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash mixes the column name with the column class. For example, two columns with one
        // name but String and Timestamp classes hash differently.
        result = prime * result + ((getColumnName() == null) ? 0 : getColumnName().hashCode());
        result = prime * result + getColumnClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only column names. Any IColumnInfo with the same name counts as equal,
        // whatever its class.
        return (obj instanceof IColumnInfo
                && this.getColumnName().compareTo(((IColumnInfo<?>) obj).getColumnName()) == 0);
    }
}
