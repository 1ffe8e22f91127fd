/*
 * Shows a validate-function operator tree in a scrolled JTree and reports selection changes and
 * double clicks to an ITreeSelectionListener. The constructor wires the listeners and loads the
 * model from the root operator, which also selects the root. It then expands every node. Callers
 * reload single nodes or the whole tree after changing it, and update writes the function held by
 * the root node back to a DispatchDefinition. The two arrays of possible column values are only
 * stored and returned here.
 */
package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.model.dispatch.DispatchDefinition;
import com.priretec.dictionary.model.dispatch.validate.AbstractCompositeOperator;
import com.priretec.dictionary.model.dispatch.validate.IValidateFunction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class ValidateFunctionTreePanel extends AlterableJPanel {

	private JTree jTree;

	/**
	 * These arrays are stored for callers; no method in this class reads them.
	 */
	private TableColumnViewBean[] firstPossibleValues;
	private TableColumnViewBean[] secondPossibleValues;

	ValidateFunctionTreePanel(AbstractCompositeOperator rootOperator, final ITreeSelectionListener selectionListener) {
		super();
		setLayout(new BorderLayout());

		jTree = new JTree();
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// This also fires when code changes the selection, such as reloadRootOperator
				// selecting the root. With single selection, getPath is the one selected path.
				selectionListener.treeSelectionChanged(e.getPath());
			}
		};
		jTree.addTreeSelectionListener(treeSelectionListener);
		jTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only double or further clicks over a node count; a click on empty space gives a
				// null path and is ignored. The listener edits the selected node and is not given
				// the clicked path.
				if (e.getClickCount() > 1) {
					TreePath pathForLocation = jTree.getPathForLocation(e.getX(), e.getY());
					if (pathForLocation != null) {
						selectionListener.editCurrentlySelectedNode();
					}
				}
			}
		});
		reloadRootOperator(rootOperator);
		JScrollPane jScrollPane = new JScrollPane(jTree);
		jScrollPane.setPreferredSize(new Dimension(300, 400));
		add(jScrollPane, BorderLayout.CENTER);
		// Only the constructor expands every node; later calls to reloadRootOperator do not.
		expandAllTree();
	}

	/**
	 * @see com.priretec.dictionary.view.upgrade.dispatch.AlterableJPanel#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling the tree as well means the selection cannot be changed by the user.
		super.setEnabled(enabled);
		jTree.setEnabled(enabled);
	}

	public void reloadRootOperator(AbstractCompositeOperator rootOperator) {
		// The model has to be a DefaultTreeModel for the cast in getTreeModel. Its root has to be
		// a TreeNode here and a CompositeTreeNode in update.
		TreeModel treeModel = DispatcherTreeModel.createDispatcherTreeModel(rootOperator);
		jTree.setModel(treeModel);
		reloadAllTree();

		// select root node
		TreeNode root = (TreeNode) jTree.getModel().getRoot();
		TreePath pathToRoot = new TreePath(root);
		jTree.setSelectionPath(pathToRoot);
	}

	public TableColumnViewBean[] getFirstPossibleValues() {
		return firstPossibleValues;
	}

	public void setFirstPossibleValues(TableColumnViewBean[] firstPossibleValues) {
		this.firstPossibleValues = firstPossibleValues;
	}

	public TableColumnViewBean[] getSecondPossibleValues() {
		return secondPossibleValues;
	}

	public void setSecondPossibleValues(TableColumnViewBean[] secondPossibleValues) {
		this.secondPossibleValues = secondPossibleValues;
	}

	void reloadTreeNode(TreeNode node) {
		getTreeModel().reload(node);
	}

	void reloadAllTree() {
		getTreeModel().reload();
	}

	private DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) jTree.getModel();
	}

	public void setSelectionPath(TreePath treePath) {
		jTree.setSelectionPath(treePath);
	}

	private void expandAllTree() {
		TreeNode root = (TreeNode) jTree.getModel().getRoot();
		expandAll(new TreePath(root));
	}

	private void expandAll(TreePath parent) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		// The walk is depth-first: each child's subtree is expanded before its parent path.
		if (node.children() != null && node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path);
			}
		}
		jTree.expandPath(parent);
	}

	/**
	 * Actualiza el DispatchDefinition que se pasa por parametro con lo almacenado en el objeto
	 * creado.
	 * 
	 * @param dispatchDefinition
	 *            DispatchDefinition a actualizar.
	 */
	void update(DispatchDefinition dispatchDefinition) {
		CompositeTreeNode root = (CompositeTreeNode) jTree.getModel().getRoot();
		IValidateFunction iValidateFunction = root.getIValidateFunction();

		dispatchDefinition.setIValidateFunction(iValidateFunction);
	}
}
