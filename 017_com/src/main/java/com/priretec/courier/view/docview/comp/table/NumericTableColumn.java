package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import javax.swing.border.Border;

/**
 * Prepares table columns with any types of numerics.
 */
public class NumericTableColumn extends StyledTableColumn {

   NumericCell nc = new NumericCell();

   public NumericTableColumn(ColumnViewTemplate ct, int index) {
      super(ct, index);
      setArguments(ct.getArgs());

      // One NumericCell serves as both editor and renderer, so mask and style set once apply to
      // both.
      super.setCellEditor(nc);
      super.setCellRenderer(nc);
   }

   /**
    * Puts mask args from template to the column renderer and cell editor.
    * Overrides the method from the parent class.
    */
   public void setArguments(ArgumentSet args) {
      // Parent arguments are applied first, then the mask is passed on to the shared cell.
      super.setArguments(args);
      nc.setMask(args.getMask("InMask"), args.groupDivisor(), args.fractionDivisor());
   }
   
   protected void setupCellStyle(Border border, ViewStyle style) {
      nc.setupStyle(border, style);
   }
}
