/*
 * Paints a check mark in a table cell when the value's text equals "true", ignoring case. One
 * instance serves every cell, so getTableCellRendererComponent stores the check state and column
 * just before each paint. paintComponent then fills the area inside the insets and border with the
 * background and draws the mark at the point set by the alignments.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A cell renderer to paint a gui boolean check in table cell.
 */
public class PrintCheckCellRenderer extends JComponent implements TableCellRenderer {

   /**
    * Size in pixels of the mark; SIZE2, half of it, is how far the mark reaches from its anchor
    * point.
    */
   private static final int SIZE = 8;
   private static final int SIZE2 = SIZE / 2;
   /**
    * The alignments hold SwingConstants values, not the 0..1 floats JComponent uses.
    */
   int alignmentX = SwingConstants.CENTER;
   int alignmentY = SwingConstants.CENTER;
   boolean check = false;
   TableColumn parentColumn = null;
   public int getHorizontalAlignment() {
      return alignmentX;
   }
   
   public void setHorizontalAlignment(int align) {
      alignmentX = align;
   }
   public void setAlignmentX(int align) {
      setHorizontalAlignment(align);
   }
   /**
    * The float is truncated to int, so 0.5f becomes 0, which equals SwingConstants.CENTER.
    */
   public void setAlignmentX(float align) {
      setHorizontalAlignment((int)align);
   }
   public int getVerticalAlignment() {
      return alignmentY;
   }
   
   public void setVerticalAlignment(int align) {
      alignmentY = align;
   }

   public void setAlignmentY(int align) {
      setVerticalAlignment(align);
   }

   public void setAlignmentY(float align) {
      setVerticalAlignment((int)align);
   }
   public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
      return getPreferredSize();
   }
   public Dimension getPreferredSize() {
      return new Dimension(SIZE, SIZE);
   }
   public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      String text = (value == null)? "": value.toString();
      check = text.equalsIgnoreCase("true");
      if (table != null) {
         try {
            // A column index outside the model throws and is swallowed, leaving the column from
            // the previous call.
            parentColumn = table.getColumnModel().getColumn(column);
         } catch(Exception ec) {}
         setupCell(table.getBackground());
      }
      return this;
   }

   public void paintComponent(Graphics gr) {
      Dimension size = getSize();
      gr.setColor(getBackground());
      Rectangle r = countArea(size);
      // The filled width and height are one pixel short of the inner area.
      gr.fillRect(r.x, r.y, r.width - 1, r.height - 1);
      if (check) {
         paintCheck(gr, size, r);
      }
   }

   private void paintCheck(Graphics gr, Dimension size, Rectangle r) {
      // An alignment value other than the three handled leaves that coordinate at 0.
      int px = 0, py = 0;
      if (getHorizontalAlignment() == SwingConstants.LEFT) {
         px = r.x + SIZE2;
      } else if (getHorizontalAlignment() == SwingConstants.CENTER) {
         px = r.x + r.width / 2;
      } else if (getHorizontalAlignment() == SwingConstants.RIGHT) {
         px = r.x + r.width - SIZE2;
      }
      if (getVerticalAlignment() == SwingConstants.TOP) {
         py = r.y + SIZE2;
      } else if (getVerticalAlignment() == SwingConstants.CENTER) {
         py = r.y + r.height / 2;
      } else if (getVerticalAlignment() == SwingConstants.BOTTOM) {
         py = r.y + r.height - SIZE2;
      }

      gr.setColor(getForeground());

      // Each stroke is drawn twice, one pixel apart, for a two-pixel line. With center alignment
      // and an inner area at x=2, y=1, width 20, height 14, the anchor is (12,8): the short stroke
      // runs from (8,8) to (12,12), the long one from (12,12) to (16,3).
      gr.drawLine(px - SIZE2, py, px, py + SIZE2);
      gr.drawLine(px - SIZE2 + 1, py, px, py + SIZE2 - 1);
      gr.drawLine(px, py + SIZE2, px + SIZE2, py - SIZE2 - 1);
      gr.drawLine(px, py + SIZE2 - 1, px + SIZE2, py - SIZE2);
   }

   /**
    * Prepares and sets all needed properties to the renderer.
    * Does nothing here; subclasses may override it.
    */
   protected void setupCell(Color bkColor) {
   }

   /**
    * Shrinks the component's bounds first by getInsets() and then by the border's own insets, when
    * a border is set.
    */
   private Rectangle countArea(Dimension size) {
      Rectangle r = new Rectangle(size);
      recount(r, getInsets());
      Border border = getBorder();
      if (border != null) {
         recount(r, border.getBorderInsets(this));
      }
      return r;
   }

   private void recount(Rectangle r, Insets insets) {
      if (insets != null) {
         r.x += insets.left;
         r.width -= insets.left + insets.right;
         r.y += insets.top;
         r.height -= insets.top + insets.bottom;
      }
   }
}
