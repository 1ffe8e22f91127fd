/*
 * Header and tooltip both read "Документ" (document); no header or cell icon is given and the
 * column does not sort. DocTreeNode checks for this class and passes it the row's DocHolder
 * instead of the document.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.ui.table.IColumnInfo;

import javax.swing.Icon;

/**
 * Column of the document tree itself: its value is the row's DocHolder.
 */
public class DocColumn implements IColumnInfo<DocHolder> {

  public String getColumnName() {
    return "Документ";
  }

  public Class<?> getColumnClass() {
    return DocHolder.class;
  }

  public String getColumnToolTip() {
    return "Документ";
  }

  public Object getValue(DocHolder item) {
    return item;
  }

  public Icon getHeaderIcon() {
    return null;
  }

  public Icon getIcon() {
    return null;
  }

  public boolean isSorting() {
    return false;
  }
}
