/*
 * Folder tree node whose nested selection depends on a doc-count flag that is fixed when the node
 * is built.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.EmptyFolderSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCriteria;

import java.sql.SQLException;

import javax.swing.tree.TreeNode;

public class ModelRootSubGroupFolderTreeNode extends FolderTreeNode {
	private final boolean showDocCount;

	public ModelRootSubGroupFolderTreeNode(TreeNode parent_, Folder node, boolean showDocCount) {
		super(parent_, node);
		this.showDocCount = showDocCount;
	}

	@Override
	public FolderSelectCriteria getSelectCriteriaWithNested() throws SQLException {
		// With showDocCount false an EmptyFolderSelectCriteria for the same folder is returned
		// instead of a plain FolderSelectCriteria.
		return showDocCount ? new FolderSelectCriteria(getFolder()) : new EmptyFolderSelectCriteria(getFolder());
	}
}
