/*
 * Column info that can accept edits and write a value into a row's bean.
 */
package com.priretec.beans;

import com.priretec.ui.table.IColumnInfo;

public abstract interface IEditableColumnInfo<T> extends IColumnInfo<T> 
{
    public abstract boolean isColumnEditable();
    public abstract void setValueAt(Object bean, Object value);
}
