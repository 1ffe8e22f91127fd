/*
 * Refreshes the document counts of the leaf children of one storage tree node. setEvent must be
 * called with the view and the node before execute. clear, called when the runner goes back to the
 * pool, drops both references. execute starts one background worker per leaf child; each worker
 * runs the count query off the event thread and then notifies the tree model.
 */
package com.priretec.courier.app.runner;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.StorageView;
import com.priretec.courier.view.browsetree.BrowseTreeModel;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.util.Msg;

import java.util.Enumeration;

import javax.swing.SwingWorker;
import javax.swing.tree.TreeNode;

/**
 * Исполнитель обновления количества документов в папке *хранилища.
 */
public class UpdateArchiveFolder implements IPoolableRunner
{
	private StorageView view;
	private TreeNode node;
	
	@Override
	public EnumRunner getType()
	{
		return EnumRunner.UpdateArchiveFolder;
	}
	
	public void setEvent(StorageView view, TreeNode node)
    {
        this.view = view;
        this.node = node;
    }

	@Override
	public void clear()
	{
		this.view = null;
		this.node = null;
	}

	@Override
	public void execute()
	{
		// When document counts are hidden, no query is made.
		if (Session.getSession().isShowDocCount())
        {
            BrowseTreeModel model = (BrowseTreeModel) view.getTreeView().getModel();
            Enumeration<?> children = node.children();
            while (children.hasMoreElements())
            {
            	// Every child is cast to ISelectCriteriaTreeNode, so all children of the node must
            	// implement it.
            	ISelectCriteriaTreeNode criteriaTreeNode = (ISelectCriteriaTreeNode) children.nextElement();
                if (criteriaTreeNode.isLeaf())
                {
                    // The worker holds its own model and child, so it still works after clear
                    // nulls this runner's fields.
                    SwingWorkerExecutor.execute(new NodeUpdateWorker(model, criteriaTreeNode));
                }
            }
        }
	}
	
	class NodeUpdateWorker extends SwingWorker<Void, Void>
    {
        private final BrowseTreeModel model;
        private ISelectCriteriaTreeNode treeNode;

        public NodeUpdateWorker(BrowseTreeModel model, ISelectCriteriaTreeNode treeNode)
        {
            this.model = model;
            this.treeNode = treeNode;
        }

        @Override
        protected Void doInBackground() throws Exception
        {
            try
            {
                // If the count query fails, the failure is logged and the node keeps its previous
                // count.
                treeNode.setDocCount(treeNode.getSelectCriteria().getDocCount());
            }
            catch (Exception e)
            {
            	Msg.logStackTrace(e);
            }
            return null;
        }

        @Override
        protected void done()
        {
            // done runs on the event thread and calls nodeChanged even when the query failed.
            model.nodeChanged(treeNode);
        }
    }
}
