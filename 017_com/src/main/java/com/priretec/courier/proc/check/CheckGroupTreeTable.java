/*
 * Tree table for check groups that overrides getCustomCellRenderer to supply a
 * CheckGroupTreeCellRenderer.
 */
package com.priretec.courier.proc.check;

import com.priretec.ui.treetable.JTreeTable;
import com.priretec.ui.treetable.TreeTableModel;

import javax.swing.tree.TreeCellRenderer;

public class CheckGroupTreeTable extends JTreeTable
{
  public CheckGroupTreeTable(TreeTableModel treeTableModel)
  {
      super(treeTableModel);
  }

  public TreeCellRenderer getCustomCellRenderer() 
  {
    return new CheckGroupTreeCellRenderer();
  }
}
