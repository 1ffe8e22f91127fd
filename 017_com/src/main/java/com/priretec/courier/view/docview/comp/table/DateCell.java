/*
 * Adapts a single DateEditor to JTable editing: the cell value is written into the editor as a
 * Date or as text, and on commit the text is parsed back into a date when possible. The same
 * editor component is reused for every cell, so pattern and style setters affect all later edits.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for date columns: a DateEditor (text and calendar button) in the cell.
 */
public class DateCell extends AbstractCellEditor implements TableCellEditor {

   DateEditor editor = new DateEditor();

   public void setInputPattern(String pattern) {
      editor.setInputPattern(pattern);
   }

   public void setOutputPattern(String pattern) {
      editor.setOutputPattern(pattern);
   }

   public void setupCellStyle(Border border, ViewStyle style) {
      // A null style or border leaves the editor's current look unchanged.
      if (style != null) {
         style.applyStyle(editor);
         editor.setAlignmentX(style.getAlignmentX());
      }
      if (border != null) {
         editor.setBorder(border);
      }
   }

   /**
    * An empty cell gives null; text that is no date is returned as typed.
    */
   public Object getCellEditorValue() {
      String text = editor.getText();
      // Null or empty text, such as a cleared cell, commits null.
      if (text == null || text.length() == 0) {
         return null;
      }
      try {
         return editor.parseDate(text);
      } catch (Exception e) {
         return text;
      }
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      try {
         if (value instanceof Date) {
            editor.setText((Date)value);
         } else {
            // Other values are shown through toString, and null as empty text.
            editor.setText(value == null ? "" : value.toString());
         }
      } catch (Exception e) {
         // If writing the value throws, the editor is cleared instead of the edit failing.
         editor.setText("");
      }
      return editor;
   }
}
