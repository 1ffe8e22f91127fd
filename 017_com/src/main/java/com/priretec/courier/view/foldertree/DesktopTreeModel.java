/*
 * Tree model whose root is a desktop node built from a vector of local organizations, with lookups
 * that return the folder or folder node for a node or path. Each lookup returns null when the node
 * is not a FolderTreeNode, as with the desktop root.
 */
package com.priretec.courier.view.foldertree;

import com.priretec.courier.doc.Folder;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class DesktopTreeModel extends DefaultTreeModel {
   public DesktopTreeModel (Vector orgs) {
      // With asksAllowsChildren false, leaf status comes from each node's isLeaf.
      super(new DesktopTreeNode(orgs), false);
   }

   public Folder getFolder (Object node) {
      try {
         FolderTreeNode ftn = (FolderTreeNode) node;
         return ftn.getFolder();
      }
      catch (ClassCastException e) {
         return null;
      }
   }

   public Folder getFolder (TreePath path) {
      try {
         FolderTreeNode ftn = (FolderTreeNode) path.getLastPathComponent();
         return ftn.getFolder();
      }
      catch (ClassCastException e) {
         return null;
      }
   }

   public FolderTreeNode getFolderTreeNode (TreePath path) {
      try {
         return (FolderTreeNode) path.getLastPathComponent();
      }
      catch (ClassCastException e) {
         return null;
      }
   }
}
