/*
 * Column descriptor that holds only a name and a tooltip. It has no icons, reports String as its
 * class, returns an empty string for every row object and always allows sorting. Equality and
 * hashing both depend on the name.
 */
package com.priretec.ui.table;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SortedColumnInfo<T> implements IColumnInfo<T> {

    private final String name;

    private final String toolTip;

    public SortedColumnInfo(String name, String toolTip) {
        this.name = name;
        this.toolTip = toolTip;
    }

    @Override
    public String getColumnName() {
        return name;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public ImageIcon getHeaderIcon() {
        return null;
    }

    @Override
    public String getColumnToolTip() {
        return toolTip;
    }

    @Override
    public Object getValue(Object obj) {
        return "";
    }

    @Override
    public Class<?> getColumnClass() {
        return String.class;
    }

    @Override
    public boolean isSorting() {
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 37;
        int result = 1;
        result = prime * result + ((getColumnName() == null) ? 0 : getColumnName().hashCode());
        // This term is the same for every instance, since getColumnClass always returns
        // String.class, so equal names give equal hashes, as equals requires.
        result = prime * result + getColumnClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof SortedColumnInfo) && (getColumnName().compareTo(((SortedColumnInfo) obj).getColumnName()) == 0));
    }
}
