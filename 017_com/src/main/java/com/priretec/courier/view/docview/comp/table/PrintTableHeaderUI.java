/*
 * Paints the part of a table header that falls on one printed page. Callers set the page
 * rectangle, the header's location and an offset before painting. paint turns these into a range
 * of whole columns, clips the graphics to them, lets the basic UI paint and then draws grid lines
 * when the header has no border.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.PrintTable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableColumnModel;

public class PrintTableHeaderUI extends BasicTableHeaderUI {

   private Rectangle paintPage = new Rectangle();
   private Point location = new Point();
   private Dimension offset = new Dimension();

   public PrintTableHeaderUI() {
      super();
   }
   
   public void setOffset(int dx, int dy){
       this.offset.width = dx;
       this.offset.height = dy;
   }
   
   public void setLocation(Point pt) {
      location.setLocation(pt);
   }

   public void setPaintPage(Rectangle page) {
      this.paintPage.setBounds(page);
   }

    public void paint(Graphics g, JComponent c) {
       if (header.getColumnModel().getColumnCount() <= 0) {
          return;
       }
       Dimension maxSize = new Dimension();
       // A PrintTable's maximum size decides which columns may be cut rather than left off;
       // non-positive dimensions fall back to the page size.
       if (header.getTable() instanceof PrintTable) {
         maxSize = new Dimension(((PrintTable)header.getTable()).getMaxSize());
       }
       if (maxSize.width <= 0){
           maxSize.width = paintPage.width;
       }
       if (maxSize.height <= 0){
           maxSize.height = paintPage.height;
       }

       Rectangle clip = g.getClipBounds();
       Rectangle bounds = header.getBounds();

       // Nothing is painted when the header's bottom lies below the page's bottom.
       if (paintPage.y + paintPage.height < bounds.y + bounds.height){
           return;
       }

        Rectangle cell = null;
        // Page edges in header coordinates: with page x=500 and width 500, and zero location,
        // offset and bounds, minX is 500 and maxX 999.
        int minX = paintPage.x - location.x - bounds.x;
        int maxX = paintPage.x + paintPage.width - location.x - offset.width - bounds.x - 1;

        TableColumnModel cm = header.getColumnModel();
        int cMin = cm.getColumnIndexAtX(minX);
        int cMax = cm.getColumnIndexAtX(maxX);

        // -1 means the point lies outside all columns, so the range opens to the first or last
        // column.
        if (cMin == -1) {
           cMin = 0;
        }
        if (cMax == -1) {
           cMax = cm.getColumnCount() - 1;
        }

        cell = header.getHeaderRect(cMin);
        // A first column that starts left of the page edge is skipped, unless it is column 0.
        if (cell.x + offset.width + location.x + 1 < paintPage.x && cMin > 0){
           cMin++;
        }

        cell = header.getHeaderRect(cMax);
        // A last column crossing the right page edge is left off this page, unless it is wider
        // than maxSize.width, in which case it is kept and cut.
        if (cell.x + cell.width + location.x + offset.width + 1 > paintPage.x + paintPage.width - 1 
                && cell.width <= maxSize.width && cMax > 0){
           cMax--;
        }

        cell = header.getHeaderRect(cMax);
        int w = cell.x + cell.width - 1;
        int h = cell.y + cell.height;
        // Clipping at the last kept column's right edge stops the basic UI from painting the
        // columns after it.
        g.setClip(clip.intersection(new Rectangle(0, 0, w, h)));
        super.paint(g, c);

        paintHeaderCell(g, c, cMin, cMax);
        g.setClip(clip);
    }

   private void paintHeaderCell(Graphics g, JComponent c, int cMin, int cMax) {
      if (c.getBorder() != null) {
         return;
      }
      g.setColor(header.getTable().getGridColor());
      g.getClipBounds();

      Rectangle cellMin = header.getHeaderRect(cMin);
      Rectangle cellMax = header.getHeaderRect(cMax);

      if (header.getTable().getShowHorizontalLines()) {
         g.drawLine( cellMin.x, cellMin.y,
                     cellMax.x + cellMax.width, cellMin.y);
         g.drawLine( cellMin.x, cellMin.y + cellMin.height - 1,
                     cellMax.x + cellMax.width, cellMin.y + cellMin.height - 1);
      }
      // A line goes at the left edge. Starting from x-1 and adding each width puts a line on each
      // column's last pixel: with x=0 and widths 50 and 30, lines fall at 0, 49 and 79.
      int x = cellMin.x;
      if (header.getTable().getShowVerticalLines()) {
         TableColumnModel cm = header.getTable().getColumnModel();
         g.drawLine( x, cellMin.y, x, cellMin.y + cellMin.height);
         x--;
         for (int column = cMin; column <= cMax; column++) {
           x += cm.getColumn(column).getWidth();
           g.drawLine( x, cellMin.y, x, cellMin.y + cellMin.height);
         }

      }
   }

   public int getHeaderOffset(Rectangle clip) {
      Rectangle bounds = header.getBounds();
      int offset = bounds.x;
      int h = header.getTable().getRowHeight(0);
      h += bounds.height;
      if (bounds.x + h > clip.x + clip.height) {
         offset += (h - bounds.x - h + clip.height);
      }
      return 0;
  }
}
