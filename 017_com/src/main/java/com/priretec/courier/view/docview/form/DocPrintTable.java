/*
 * Table field view used for printing. createViewComponent builds a PrintTable over a
 * PrintTableModel inside a TablePanel and keeps it, and the other methods read or tune that table.
 * Stopping an edit does nothing.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.view.docview.comp.models.PrintTableModel;

import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class DocPrintTable extends FieldViewTable
{
  PrintTable tableView = null;
  
  public DocPrintTable()
  {
  }

  protected JComponent createViewComponent(int size, boolean fixed)
  {
    PrintTableModel m = new PrintTableModel(size, fixed);
    tableView = new PrintTable(m);
    TablePanel tablePanel = new TablePanel();
    tablePanel.addTable(tableView);
    // The inherited style is applied to the panel only when one is set.
    if (style != null)
    {
      style.applyStyle(tablePanel);
    }
    return tablePanel;
  }
  
  public void stopEdit()
  {
  }
  
  public void enableGrid(boolean b)
  {
    // getTable returns null until createViewComponent has run, so this method needs it first; only
    // setMaxCellSize checks for that.
    getTable().setShowGrid(b);
    getTable().setIntercellSpacing(new Dimension(0,0));
  }
  
  public JTable getTable()
  {
    return tableView;
  }
  
  public TableModel getModel()
  {
    return getTable().getModel();
  }
  
  public void setMaxCellSize(int w, int h)
  {
    if (tableView != null) 
    {
      tableView.setMaxSize(new Dimension(w, h));
    }
  }
  
  public Enumeration getColumns()
  {
    return getTable().getColumnModel().getColumns();
  }
  
  public int[] getRowsHeight()
  {
    JTable table = getTable();
    // Example: three rows of heights 16, 20 and 16 give {16, 20, 16}, and an empty table gives an
    // empty array.
    int[] height = new int[table.getRowCount()];
    for (int i=0; i<height.length; i++)
    {
      height[i] = table.getRowHeight(i);
    }
    return height;
  }
}
