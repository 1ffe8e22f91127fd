package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.model.dispatch.validate.AbstractCompositeOperator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * <p>
 * Diese Klasse bildet ein <code>DefaultTreeModel</code> um es anwenden zu koennen.
 * </p>
 * 
 *
 */
class DispatcherTreeModel extends DefaultTreeModel {
	
	// Erzeugt ein Treemodell mit entsprechendem root-Operator.
	static TreeModel createDispatcherTreeModel(AbstractCompositeOperator rootOperator) {
		// The whole operator tree is converted recursively into CompositeTreeNode and
		// SimpleTreeNode objects.
		final TreeNode rootNode = new CompositeTreeNode(rootOperator);
		
		return new DispatcherTreeModel(rootNode);
	}
	
	/**
	 * This is private, so instances come only from createDispatcherTreeModel.
	 */
	private DispatcherTreeModel(TreeNode root) {
		super(root);
	}
}
