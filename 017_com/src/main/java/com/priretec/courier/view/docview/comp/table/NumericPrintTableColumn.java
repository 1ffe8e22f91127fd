/*
 * Formats numbers for a print-layout column by running each cell's text through a masked
 * NumericDocument. The constructor loads the template's "InMask" mask and view size into the
 * document and renderer, then installs the renderer with this column as its formatter, so rendered
 * text passes through formatString.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;
import com.priretec.ui.field.NumericDocument;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.border.Border;

public class NumericPrintTableColumn extends PrintTableColumn implements IFormater {

   NumericDocument nd;
   TextCellRenderer renderer = new TextCellRenderer();

   public NumericPrintTableColumn(ColumnViewTemplate ct, int index) {
      super(ct, index);
      // The document must exist before setArguments runs, since setArguments sets its mask.
      nd = new NumericDocument();
      setArguments(ct.getArgs());

      renderer.setFormater(this);
      renderer.setParent(this);
      super.setCellRenderer(renderer);
   }

   /**
    * Clears the one shared document, inserts the raw text and returns the document's text; if
    * insertion throws, the unformatted input is returned, and null stays null.
    */
   public String formatString(String text) {
      if (text != null) {
         try {
            nd.remove(0, nd.getLength());
            nd.insertString(0, text, null);
            text = nd.getText();
         } catch(Exception ex) {
         }
      }
      return text;
   }

   public void setArguments(ArgumentSet args) {
      nd.setMask(args.getMask("InMask"), args.groupDivisor(), args.fractionDivisor());
      renderer.setTextSize(args.getViewSize());
   }

   protected void setupCellStyle(Border border, ViewStyle style) {
      if (style != null) {
         style.applyStyle(renderer);
      }
      // Unlike the style, the border is set even when it is null.
      renderer.setBorder(border);
      if (style == null) {
         return;
      }
      renderer.setAlignmentX(style.getAlignmentX());
      renderer.setHorizontalAlignment(style.getAlignmentX());
      renderer.setAlignmentY(style.getAlignmentY());
      renderer.setVerticalAlignment(style.getAlignmentY());
   }

   public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
      return renderer.getCellBounds(table, rowIndex, columnIndex);
   }
}
