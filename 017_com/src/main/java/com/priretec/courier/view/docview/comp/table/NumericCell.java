package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.ui.TextTools;
import com.priretec.ui.field.NumericDocument;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Prepares table cell renderer for cells with any types of numerics.
 */
public class NumericCell extends DefaultCellEditor implements TableCellRenderer, TableCellEditor {

   /**
    * The renderer draws the displayed text, while nf is the editing field.
    */
   TextCellRenderer renderer = new TextCellRenderer();
   NumberField nf = null;
   NumericDocument nd;

   /**
    * The superclass creates the editor field, and it is kept as nf so style and border can reach
    * it. nd is a separate document used only to format values for display.
    */
   public NumericCell() {
      super(new NumberField());
      nf = (NumberField)super.getComponent();
      nd = new NumericDocument();
   }
   
   public void setupStyle(Border border, ViewStyle style) {
      if (style != null) {
         style.applyStyle(renderer);
         style.applyStyle(nf);
      }
      if (border != null) {
         renderer.setBorder(border);
         nf.setBorder(border);
      }
      // A border is applied even without a style, but alignment needs one.
      if (style == null) {
         return;
      }

      renderer.setAlignmentX(style.getAlignmentX());
      renderer.setAlignmentY(style.getAlignmentY());
      int align = style.getAlignmentX();
      nf.setAlignmentX(align);
      nf.setHorizontalAlignment(align);
      nf.setAlignmentY(style.getAlignmentY());
   }

   /**
    * The editor field and the display document get the same mask and divisors, so edited and
    * displayed values follow the same pattern.
    */
   public void setMask(String newMask, char grp, char ptr) {
      ((NumberField)editorComponent).setMask(newMask, grp, ptr);
      nd.setMask(newMask, grp, ptr);
   }

   /**
    * An edit started by a key leaves the focus in the table, so the field's focus listener never
    * puts its document into input mode: that is done here, as focusGained does. Emptying the
    * field keeps a point typed in the cell edited before, so the emptied field's mask is set again
    * first (out of input mode, where the kept point is no text), which drops it.
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      nf.doc.toFocus(false);
      nf.setText("");
      nf.setMask(nf.getMask(), (char)0, (char)0);
      Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
      nf.doc.toFocus(true);
      return c;
   }

   /**
    * Measures the cell value as text in the table font. A null value, or any failure reading it,
    * is measured as an empty string.
    */
   public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
      FontMetrics fm = table.getFontMetrics(getFont(table));
      String text = "";
      try {
         text = table.getValueAt(rowIndex, columnIndex).toString();
      } catch(Exception et) {
      }
      return TextTools.textBounds(text, fm);
   }

   /**
    * Implementation of the method from TableCellRenderer interface.
    * Used for view representation of the cell content.
    */
   public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // The one document is cleared and refilled for every cell, so calls must not overlap. A null
      // value, or text the mask rejects, is shown as an empty string.
      String val = "";
      try {
         if (value != null) {
            nd.remove(0, nd.getLength());
            nd.insertString(0, value.toString(), null);
            val = nd.getText();
         }
      } catch(Exception es) {
      }
      return renderer.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
   }

   private Font getFont(JTable table) {
      return table.getFont();
   }
}
