/*
 * Renders a table cell as a word-wrapping JTextArea and sizes it from the wrapped text.
 * getTableCellRendererComponent first calls the private getCellBounds with the shared renderer
 * area, which sets the area's font and row count. It then sets the text, colours and border
 * according to selection and focus. The font and foreground colour come from the innermost model,
 * reached by unwrapping TableMap layers, when that model is a TableMultiFont; otherwise the
 * table's own font and foreground are used. One renderer area is reused for every cell, so each
 * call must reset every property a previous call may have changed.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.ui.TextSegment;
import com.priretec.ui.TextTools;
import com.priretec.ui.table.TableMap;
import com.priretec.ui.table.TableMultiFont;
import com.priretec.ui.table.TableMultiRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This class used as <b>View</b> component in table.
 */
public class MultiLineCellRenderer implements TableCellRenderer, TableMultiRow {

  /**
   * Static, so all instances share it. Its left and right insets (2 each) are subtracted from the
   * wrap width in getCellBounds.
   */
  protected static Border noFocusBorder = new EmptyBorder(1, 2, 1, 2);

  ChangeEvent changeEvent = null;
  EventListenerList listenerList = new EventListenerList();
  JTextArea renderer = new JTextArea(1, 10);
  JTextArea editor;
  JScrollPane editorPanel;

  public MultiLineCellRenderer() {
    renderer.setLineWrap(true);
    renderer.setWrapStyleWord(true);
    renderer.setBorder(noFocusBorder);
    editor = new JTextArea(1, 10);
    editorPanel = new JScrollPane(editor);
  }

  /**
   * Размер ячейки для отображения текста - не различает выделену она или нет.
   * @param table Таблица.
   * @param row Строка.
   * @param column Колонка.
   * @return Размер ячейки для отображения
   */
  public Dimension getCellBounds(JTable table, int row, int column) {
    // Passing null only measures the cell and leaves every text area untouched.
    return getCellBounds(table, row, column, null);
  }

  /**
   * The wrap width is the column width minus the column margin and the renderer border's left and
   * right insets. For example, width 100, margin 1 and insets 2+2 give 95. The first TextSegment
   * that TextTools.checkText returns for that width supplies the size, and its count becomes the
   * row count.
   */
  private Dimension getCellBounds(JTable table, int row, int column, JTextArea area) {
    Font f = getFont(table, row, column);
    FontMetrics fm = table.getFontMetrics(f);
    Object o = table.getValueAt(row, column);
    // A null cell value is measured as an empty string.
    String text = (o != null) ? o.toString() : "";

    int wrap = table.getColumnModel().getColumn(column).getWidth();
    wrap -= table.getColumnModel().getColumnMargin();
    Insets ins = renderer.getBorder().getBorderInsets(renderer);
    wrap -= ins.right + ins.left;

    TextSegment seg = TextTools.checkText(text, wrap, fm)[0];
    Dimension dim = TextTools.segmentBounds(seg, fm);

    // Setting the font and row count makes the area's preferred height follow the number of
    // wrapped lines.
    if (area != null) {
      area.setFont(f);
      area.setRows(seg.count());
    }
    return dim;
  }

  /**
   * Unwraps TableMap layers to reach the underlying model and asks it for a per-cell font.
   */
  private Font getFont(JTable table, int row, int column) {
    // unwrap TableMap wrappers to reach the underlying model
    TableModel model = table.getModel();
    while (model instanceof TableMap)
      model = ((TableMap)model).getModel();
    Font f;
    if (model instanceof TableMultiFont) {
      TableMultiFont mm = (TableMultiFont)model;
      // Side effect: a TableMultiFont model with no default font gets the table's font as its
      // default before the per-cell font is read.
      if (mm.getDefaultFont() == null)
        mm.setDefaultFont(table.getFont());
      f = mm.getFont(row, column);
    } else
      f = table.getFont();
    return f;
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int row, int column) {
    // This must run before the text and colours are set. It reads the cell through
    // table.getValueAt rather than the value argument.
    getCellBounds(table, row, column, renderer);

    renderer.setText((value == null) ? "" : value.toString());

    if (isSelected) {
      renderer.setForeground(table.getSelectionForeground());
      renderer.setBackground(table.getSelectionBackground());
    } else {
      // Finds the per-cell foreground colour with the same TableMap unwrapping that getFont uses.
      TableModel model = table.getModel();
      while (model instanceof TableMap)
        model = ((TableMap)model).getModel();
      Color colorF =
          (model instanceof TableMultiFont) ? ((TableMultiFont)model).getColor(row, column) : table.getForeground();
      renderer.setForeground(colorF);
      renderer.setBackground(table.getBackground());
    }

    // This runs after the colour branch, so a focused editable cell's focus background replaces
    // the selection or normal background.
    if (hasFocus) {
      renderer.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      if (table.isCellEditable(row, column))
        renderer.setBackground(UIManager.getColor("Table.focusCellBackground"));
    } else {
      renderer.setBorder(noFocusBorder);
    }
    return renderer;
  }
}
