/*
 * Table for printed forms with an 18-pixel row height and a black grid, plus a maximum size that
 * callers set.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.ui.table.ExtendedTable;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.table.TableModel;

public class PrintTable extends  ExtendedTable
{
  private Dimension maxSize = new Dimension();

  public PrintTable(TableModel dm)
  {
    super(dm);
    super.setRowHeight(18);
    super.setGridColor(Color.black);
  }

  public void setMaxSize(Dimension size)
  {
    // Copies the values, so later changes to the caller's Dimension do not reach this table.
    maxSize.width = size.width;
    maxSize.height = size.height;
  }
  public Dimension getMaxSize()
  {
    return maxSize;
  }
}
