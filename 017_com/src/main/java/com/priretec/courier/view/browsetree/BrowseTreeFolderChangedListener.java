/*
 * Listens for folder content changes on behalf of one browse tree node and, when a change concerns
 * that node's folder, hands the tree model and node to a new DocCounterLoadWorker run through
 * SwingWorkerExecutor.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.ui.SwingWorkerExecutor;

import javax.swing.tree.DefaultTreeModel;

public class BrowseTreeFolderChangedListener implements FolderChangeListener
{
  private final BrowseTreeNode node;

  private final DefaultTreeModel model;

  public BrowseTreeFolderChangedListener(DefaultTreeModel model, BrowseTreeNode node)
  {
    this.model = model;
    this.node = node;
  }

  public void folderContentChanged(FolderChangeEvent evt)
  {
    // Adjusting events, events from another folder and any event while the session hides document
    // counts start no worker.
    if (!evt.isAdjusting() && node.getFolder().equals(evt.getSource()) && Session.getSession().isShowDocCount())
    {
      SwingWorkerExecutor.execute(new DocCounterLoadWorker(model, node));
    }
  }

  public BrowseTreeNode getNode()
  {
    return node;
  }  
}
