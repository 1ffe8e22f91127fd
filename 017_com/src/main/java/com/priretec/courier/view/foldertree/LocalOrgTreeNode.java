/*
 * Folder node for an organization's root folder that reads the label from the organization's root
 * folder each time toString runs rather than from the stored folder.
 */
package com.priretec.courier.view.foldertree;

import com.priretec.courier.doc.LocalOrg;

import javax.swing.tree.TreeNode;

class LocalOrgTreeNode extends FolderTreeNode {
   private LocalOrg org;

   public LocalOrgTreeNode (LocalOrg o, TreeNode parent) {
      super(o.getRootFolder(), parent);
      org = o;
   }

   public String toString () {
      return org.getRootFolder().getName();
   }
}
