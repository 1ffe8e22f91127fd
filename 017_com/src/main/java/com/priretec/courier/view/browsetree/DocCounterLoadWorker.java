/*
 * Counts documents in a SwingWorker background thread using the node's selection criteria
 * including nested ones, then on the event thread stores the count in the node and tells the model
 * to redraw that node.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.util.Msg;

import javax.swing.SwingWorker;
import javax.swing.tree.DefaultTreeModel;

/**
 * Считает в фоне документы, отбираемые узлом дерева, и выводит их число в узле.
 */
public class DocCounterLoadWorker extends SwingWorker<Integer, Object>
{
  private final DefaultTreeModel model;

  private final ISelectCriteriaTreeNode node;

  public DocCounterLoadWorker(DefaultTreeModel model, ISelectCriteriaTreeNode node)
  {
    this.model = model;
    this.node = node;
  }

  protected Integer doInBackground() throws Exception
  {
    // Runs off the event thread, so a slow count query does not block the UI.
    return node.getSelectCriteriaWithNested().getDocCount();
  }

  protected void done()
  {
    try
    {
      // get() rethrows a failure from doInBackground wrapped in ExecutionException; it is only
      // logged, and the node keeps its previous count.
      node.setDocCount(get());
      model.nodeChanged(node);
    }
    catch (Exception ex)
    {
      Msg.logStackTrace(ex);
    }
  }
}
