/*
 * Renders the cells of the packet tree table. Top-level holders show their icon and
 * linked-document nodes show none. Any document that DocReadManager does not report as read is
 * drawn in bold.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.selection.DocReadManager;
import com.priretec.ui.treetable.DefaultTreeTableCellRenderer;
import com.priretec.ui.treetable.TreeTable;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Класс рендерера для таблицы пакетов.
 * 
 */
public class DocTreeCellRenderer extends DefaultTreeTableCellRenderer {

  private static final long serialVersionUID = -1520072648711086908L;

  /**
   * {@inheritDoc}
   */
  @Override
  public Component getTreeTableCellRendererComponent(TreeTable treeTable, Object value, boolean selected, boolean hasFocus, int row, int column, boolean expanded, boolean leaf) {
    super.getTreeTableCellRendererComponent(treeTable, value, selected, hasFocus, row, column, expanded, leaf);
    Icon icon = null;
    Font font = treeTable.getFont();
    Doc doc = null;

    if (value != null) {
      // DocLinkHolder is tested first because it also passes the DocHolder check; its branch
      // leaves the icon null.
      if (DocLinkHolder.class.isInstance(value)) {
        DocLinkHolder docLinkHolder = (DocLinkHolder)value;
        doc = docLinkHolder.getDoc();
      } else if (DocHolder.class.isInstance(value)) {
        DocHolder docHolder = (DocHolder)value;
        icon = docHolder.getIcon();
        doc = docHolder.getDoc();
      }
    }

    if (doc != null) {
      if (!DocReadManager.getInstance().isDocReaded(doc)) {
        font = font.deriveFont(Font.BOLD);
      }
    }

    // Icon and font are set on every call because one renderer component is reused for all cells.
    setIcon(icon);

    setFont(font);

    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Component getTreeTableCellRendererComponent(TreeTable treeTable, Object value, boolean selected, boolean hasFocus, int row, int column) {
    super.getTreeTableCellRendererComponent(treeTable, value, selected, hasFocus, row, column);
    // The plain table path clears the icon so the reused component does not keep the icon from a
    // previous tree cell.
    setIcon(null);

    return this;
  }

}
