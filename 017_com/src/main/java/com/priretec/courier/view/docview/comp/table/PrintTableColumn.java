package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Represents a view column with all needed layout and paint arguments.
 */
public abstract class PrintTableColumn extends StyledTableColumn {

   public PrintTableColumn(ColumnViewTemplate ct, int index) {
      super(ct, index);
   }

   /**
    * The requested width is only compared: with a fixed width of 80, both 120 and 50 give 80, the
    * second through getPreferredWidth. With no fixed width, the preferred width is set.
    */
   public void setWidth(int w) {
      if (this.columnWidth > 0 && w > this.columnWidth) {
         super.setWidth(this.columnWidth);
      } else {
         super.setWidth(super.getPreferredWidth());
      }
   }

   public int getPreferredWidth() {
      if (this.columnWidth > 0) {
         return this.columnWidth;
      }
      return super.getPreferredWidth();
   }

   protected void initializeViewSettings(ColumnViewTemplate ct) {
      super.initializeViewSettings(ct);
      // A header with no template border gets an empty border of zero size.
      if (getHeaderBorder() == null) {
         ((JComponent)super.getHeaderRenderer()).setBorder(
               new EmptyBorder(0, 0, 0, 0));
      }
   }
}
