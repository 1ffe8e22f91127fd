/*
 * Keeps a font and border chosen during setup from being replaced when DefaultTableCellRenderer
 * sets the table's font and its own border while preparing each cell.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer implementation based on DefaultTableCellRenderer.
 */
public class StringTableCellRenderer extends DefaultTableCellRenderer {

   private Border border = noFocusBorder;
   private Font font = null;
   private boolean init = false;

   public StringTableCellRenderer() {
      super();
   }

   public void setFont(Font newFont) {
      // Font calls made while a cell is being prepared are dropped.
      if (!init) {
         font = newFont;
         super.setFont(font);
      }
   }

   public void setBorder(Border newBorder) {
      if (!init) {
         this.border = newBorder;
      }
      // The no-focus border is swapped for the stored one, while a focus border is shown as given.
      if (newBorder == noFocusBorder) {
         super.setBorder(border);
      } else {
         super.setBorder(newBorder);
      }
   }

   public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // The flag is true only for the duration of the base call.
      init = true;
      Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      init = false;
      return renderer;
   }
}
