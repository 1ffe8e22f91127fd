/*
 * Table model that keeps a list of column descriptors built from plain names; row data is neither
 * stored nor returned.
 */
package com.priretec.ui.table;

import java.util.ArrayList;
import java.util.List;

public class SortedToolTipedTableModel<T> extends AbstractToolTipedTableModel<T> {

    private static final long serialVersionUID = 2530376914641066505L;

    private List<IColumnInfo<T>> colInfos;

    @Override
    public void setData(List<T> data) {

    }

    @Override
    public List<T> getData() {
        return null;
    }

    @Override
    public List<IColumnInfo<T>> getColumnsInfo() {
        return colInfos;
    }

    public void setColumnInfos(String[] names) {
        // Each call replaces the whole list, and each name serves as both the column title and its
        // tooltip.
        colInfos = new ArrayList<>();
        for(String name: names)
            colInfos.add(new SortedColumnInfo<T>(name, name));
    }
}
