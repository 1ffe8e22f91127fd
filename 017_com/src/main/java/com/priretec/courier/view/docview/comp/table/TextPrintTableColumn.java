/*
 * Print column that draws its cells with one TextCellRenderer. The constructor applies the
 * arguments: the view size becomes the renderer's character limit, and wrapping is on only when
 * the size has more than one row. It then links the renderer to this column for width
 * calculations, styles it and installs it. Cell measurement is delegated to the renderer.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.border.Border;

public class TextPrintTableColumn extends PrintTableColumn {
  TextCellRenderer renderer = new TextCellRenderer();
  public TextPrintTableColumn(ColumnViewTemplate t, int index) {
    super(t, index);
    setArguments(t.getArgs());
    renderer.setParent(this);
    super.setupRenderer(renderer, getCellBorder(), getCellStyle());
    super.setCellRenderer(renderer);
  }

  public void setArguments(ArgumentSet as) {
    renderer.setTextSize(as.getViewSize());
    renderer.setWrapped(as.getSize().height > 1);
  }

  /**
   * The style goes first, then the border (even a null one), then both forms of alignment.
   */
  protected void setupCellStyle(Border border, ViewStyle style) {
    if (style != null) {
      style.applyStyle(renderer);
    }
    renderer.setBorder(border);
    if (style != null) {
      renderer.setAlignmentX(style.getAlignmentX());
      renderer.setHorizontalAlignment(style.getAlignmentX());
      renderer.setAlignmentY(style.getAlignmentY());
      renderer.setVerticalAlignment(style.getAlignmentY());
    }
  }

  public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
    return renderer.getCellBounds(table, rowIndex, columnIndex);
  }
}
