/*
 * Browse tree node for a sub-group that gets its tree model and SubFolder configuration through
 * init after it is built.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.model.config.SubFolder;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public interface ICommonSubGroupTreeNode extends TreeNode {

	void init(DefaultTreeModel treeModel, SubFolder subFolder);

}
