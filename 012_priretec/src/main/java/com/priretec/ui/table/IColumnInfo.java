package com.priretec.ui.table;

import javax.swing.Icon;

/**
 * Describes table information.
 * Implementation should provide some base methods to retrieve
 * some information for column on its construction.
 */
public interface IColumnInfo<T> {
    /**
     * Text that would appear in the column header. 
     *
     * @return Name of the column, never <b>null</b>.
     */
    String getColumnName();

    /**
     * class of the column. Used by sorting and editing mechanizms
     *
     * @return Class of objects contained in this column
     */
    Class<?> getColumnClass();

    /**
     * Tool tip text that would be shown by Swing on mouse hovering over the column.
     *
     * @return <b>null</b> to remove tolltip from column
     */
    String getColumnToolTip();
    
    /**
     * method defined to get column value
     * from object which is basic for one row.
     *
     * @param item row object
     * @return column value, <code>null</code> for empty/NULL value
     */
    Object getValue(T item);
    
    /**
     * Icon marking sorting direction for used in this column
     *
     * @return Icon or <b>null</b> if no icon should be displayed
     */
    Icon getHeaderIcon();

    /**
     * Optional icon which used to visually remark column values
     *
     * @return Icon or <b>null</b> if no icon should be displayed
     */
    Icon getIcon();

    /**
     * Whatever column is involved into column sorting
     *
     * @return <b>true</b> if sorting should be applied to this column
     */
    boolean isSorting();
}
