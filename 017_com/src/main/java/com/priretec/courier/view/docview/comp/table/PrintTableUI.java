/*
 * Paints the cells of a table that fall on one printed page. The page rectangle, location and
 * offset, set beforehand, decide a range of whole rows and columns. The graphics is clipped to
 * that range, the basic UI paints, and a grid line is added on the first cell's left edge.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.PrintTable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

public class PrintTableUI extends BasicTableUI {

   private Rectangle paintPage = new Rectangle();
   private Point location = new Point();
   private Dimension offset = new Dimension();

   public PrintTableUI() {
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
       if (table.getRowCount() <= 0 || table.getColumnCount() <= 0) {
          return;
       }
       Dimension maxSize = new Dimension();
       if (table instanceof PrintTable) {
         maxSize = new Dimension(((PrintTable)table).getMaxSize());
       }
       if (maxSize.width <= 0){
           maxSize.width = paintPage.width;
       }
       if (maxSize.height <= 0){
           maxSize.height = paintPage.height;
       }

       Rectangle clip = g.getClipBounds();
       Rectangle safeClip = new Rectangle(clip);
       Rectangle bounds = table.getBounds();

        Rectangle cell = null;
        int relocY = 0;
        int ox = location.x;
        int oy = location.y;
        // Page edges in table coordinates, with the low ones kept at zero or above: page y=1000,
        // height 1000, offset height 20 and zero location and bounds give minY 980 and maxY 1979.
        int minX = paintPage.x - location.x - offset.width - bounds.x;
        if (minX < 0){
           minX = 0;
        }
        int minY = paintPage.y - location.y - offset.height - bounds.y;
        if (minY < 0){
           minY = 0;
        }
        int maxX = paintPage.x + paintPage.width - location.x - offset.width - bounds.x - 1;
        int maxY = paintPage.y + paintPage.height - location.y - offset.height - bounds.y - 1;

        // The top-left probe point is moved back by the offset once more.
        Point p11 = new Point(minX - offset.width, minY - offset.height);
        Point p22 = new Point(maxX, maxY);

        int r1 = table.rowAtPoint(p11);
        int r2 = table.rowAtPoint(p22);
        if (r1 == -1) {
           r1 = 0;
        }
        if (r2 == -1) {
           r2 = table.getRowCount() - 1;
        }
        int c1 = table.columnAtPoint(p11);
        int c2 = table.columnAtPoint(p22);
        if (c1 == -1) {
           c1 = 0;
        }
        if (c2 == -1) {
           c2 = table.getColumnCount() - 1;
        }

        cell = table.getCellRect(r1, c1, true);
        // A first column starting left of minX is skipped unless it is column 0; a first row
        // starting above minY is always skipped.
        if (cell.x < minX && c1 > 0){
           c1++;
        }
        if (cell.y < minY){
           relocY = 0;
           r1++;
        }

        cell = table.getCellRect(r1, c1, true);

        int x = 0;
        int y = 0;
        int dx = 0;
        int dy = 0;

        cell = table.getCellRect(r2, c2, true);
        // A last column or row crossing maxX or maxY is left off the page unless it is larger than
        // the maximum size, in which case it is kept and cut.
        if (cell.x + cell.width + dx > maxX && cell.width <= maxSize.width && c2 > 0){
           c2--;
        }

        if (cell.y + cell.height + dy > maxY && cell.height <= maxSize.height && r2 > 0){
           r2--;
        }

        cell = table.getCellRect(r2, c2, true);
        int w = cell.x + cell.width - 1 + x;
        int h = cell.y + cell.height - relocY + y;
        // Clips from the table origin to the bottom-right of the last kept cell, so the basic UI
        // paints nothing past it.
        g.setClip(clip.intersection(new Rectangle(x, y, w, h)));

        cell = table.getCellRect(r1, c1, true);

        super.paint(g, c);
        // When vertical lines are shown, draws a grid line on the first kept cell's left edge,
        // down to the bottom of the clip.
        this.paintLeftCellLine(g, cell.getLocation());
        g.setClip(safeClip);
   }

   private void paintLeftCellLine(Graphics gr, Point pos) {
      if (table.getShowVerticalLines()) {
         Rectangle clip = gr.getClipBounds();
         gr.setColor(table.getGridColor());
         gr.drawLine(pos.x, 0, pos.x, clip.y + clip.height - 1);
      }
    }
}
