/*
 * Represents a local organization in the browse tree as a folder node over its root folder,
 * labelled with that folder's name alone.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.LocalOrg;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class LocalOrgTreeNode extends FolderTreeNode {
  private LocalOrg org;

  public LocalOrgTreeNode(TreeNode parent, DefaultTreeModel model, LocalOrg o) {
    super(parent, model, o.getRootFolder());
    org = o;
  }

  /**
   * Unlike FolderTreeNode, the label never carries the document count.
   */
  public String toString() {
    return org.getRootFolder().getName();
  }
}
