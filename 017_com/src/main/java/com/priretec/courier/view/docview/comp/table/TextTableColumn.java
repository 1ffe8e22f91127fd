/*
 * Editable text column. setArguments builds a new TextAreaCell editor from the argument size and
 * view size, turns renderer wrapping on for more than one row, and installs both. setupCellStyle
 * styles the editor once it exists, and always styles the renderer.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import javax.swing.border.Border;

public class TextTableColumn extends StyledTableColumn {
  TextAreaCell tc = null;
  TextCellRenderer renderer = new TextCellRenderer();

  public TextTableColumn(ColumnViewTemplate t, int index) {
    super(t, index);
    setArguments(t.getArgs());
  }

  public void setArguments(ArgumentSet as) {
    super.setArguments(as);
    // Each call replaces the editor with a new one, so any earlier style has to be applied again.
    tc = new TextAreaCell(as.getSize(), as.getViewSize());
    renderer.setWrapped(as.getSize().height > 1);
    super.setCellRenderer(renderer);
    super.setCellEditor(tc);
  }

  protected void setupCellStyle(Border border, ViewStyle style) {
    if (tc != null) {
      tc.setupStyle(border, style);
    }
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

}
