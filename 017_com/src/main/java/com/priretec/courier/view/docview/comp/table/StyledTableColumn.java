/*
 * Column that takes its header and cell styling from a template. initializeViewSettings reads the
 * fill-width and multi-line flags and picks a multi-line or single-line header renderer. It then
 * stores the styles and borders, styles the header, and hands the cell border and style to
 * setupCellStyle, which subclasses override to reach their own renderers.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Represents a view column with all needed layout and paint arguments.
 */
public class StyledTableColumn extends ViewTableColumn {

   private static Border emptyBorder = new EmptyBorder(1, 2, 1, 2);
   private ViewStyle headerStyle = null;
   private ViewStyle cellStyle = null;
   private Border headerBorder = null;
   /**
    * Default cell border of one pixel vertically and two horizontally, replaced by the template's
    * cell border, which may be null.
    */
   private Border cellBorder = emptyBorder;
   private boolean multiLine = false;
   private boolean fillWidth = false;

   public StyledTableColumn(ColumnViewTemplate ct, int index) {
      super(ct, index);
   }

   protected void initializeViewSettings(ColumnViewTemplate ct) {
      super.initializeViewSettings(ct);
      fillWidth = ct.isFillWidth();
      multiLine = ct.isMultiLineHeader();
      
      JComponent header = null;
      if (multiLine) {
         // The header renderer is created first, because setupRenderer styles the component held
         // in header.
         super.setHeaderRenderer((TableCellRenderer)(header = new MultiLineTableHeader()));
      } else {
         super.setHeaderRenderer((TableCellRenderer)(header = new MonoLineTableHeader()));
      }
      headerStyle = ct.getHeaderStyle();
      cellStyle = ct.getCellStyle();
      headerBorder = ct.getHeaderBorder();
      cellBorder = ct.getCellBorder();

      setupRenderer(header, headerBorder, headerStyle);
      setupCellStyle(cellBorder, cellStyle);
   }

   public boolean isFillWidth() {
      return fillWidth;
   }
   
   public boolean isMultiLineHeader() {
      return multiLine;
   }
   
   public ViewStyle getHeaderStyle() {
      return headerStyle;
   }
   
   public ViewStyle getCellStyle() {
      return cellStyle;
   }

   public Border getHeaderBorder() {
      return headerBorder;
   }

   public Border getCellBorder() {
      return cellBorder;
   }
   
   /**
    * A null border keeps the renderer's current border; a style is applied first, then its
    * alignments.
    */
   protected void setupRenderer(JComponent renderer, Border border, ViewStyle style) {
      if (renderer == null) {
         return;
      }
      if (border != null) {
         renderer.setBorder(border);
      }
      if (style != null) {
         style.applyStyle(renderer);
         renderer.setAlignmentX(style.getAlignmentX());
         renderer.setAlignmentY(style.getAlignmentY());
      }
   }

   /**
    * Applies the cell border and style to the cell renderer.
    * Does nothing here; subclasses may override it.
    */
   protected void setupCellStyle(Border border, ViewStyle style) {
   }
}
