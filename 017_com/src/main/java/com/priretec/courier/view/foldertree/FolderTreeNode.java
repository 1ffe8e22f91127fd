/*
 * Tree node over one Folder whose children are rebuilt from the folder's current subfolders on
 * every child query. The children always reflect the folder's present contents but are new objects
 * each time. equals and hashCode use the folder, so a rebuilt node still matches one handed out
 * earlier.
 */
package com.priretec.courier.view.foldertree;

import com.priretec.courier.doc.Folder;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class FolderTreeNode implements TreeNode {
   private TreeNode parent;
   private Folder folder;
   private Vector childs;

   /**
    * Every call builds a fresh list of child nodes, so getChildCount followed by getChildAt builds
    * the children twice.
    */
   private void checkChilds () {
      Vector sub = folder.getSubFolders();
      childs = new Vector();
      int n = sub.size();
      for (int i = 0; i < n; i++) {
         childs.addElement(new FolderTreeNode((Folder) sub.elementAt(i), this));
      }
   }

   public FolderTreeNode (Folder f, TreeNode p) {
      parent = p;
      folder = f;
   }

   public String toString() {
      return folder.getName();
   }

   public Folder getFolder () {
      return folder;
   }

   public TreeNode getChildAt(int childIndex) {
      checkChilds();
      return (TreeNode) childs.elementAt(childIndex);
   }

   public int getChildCount() {
      checkChilds();
      return childs.size();
   }

   public TreeNode getParent() {
      return parent;
   }

   public FolderTreeNode getLastChild () {
      checkChilds();
      // lastElement and firstElement throw NoSuchElementException when the folder has no
      // subfolders.
      return (FolderTreeNode) childs.lastElement();
   }

   public FolderTreeNode getFirstChild () {
      checkChilds();
      return (FolderTreeNode) childs.firstElement();
   }

   public int getIndex(TreeNode node) {
      checkChilds();
      // indexOf uses equals by folder, so a node from an earlier rebuild is still found at its
      // position.
      return childs.indexOf(node);
   }

   public boolean getAllowsChildren() {
      return true;
   }

   public boolean isLeaf() {
      // Rebuilds the children just to count them; a folder with no subfolders is a leaf.
      return getChildCount() == 0;
   }

   public Enumeration children() {
      checkChilds();
      return childs.elements();
   }

   public boolean equals (Object o) {
      if (this == o) return true;
      if (o == null) return false;
      try {
         FolderTreeNode node = (FolderTreeNode) o;
         // Two nodes are equal when their folders are equal, whatever their parents.
         return folder.equals(node.getFolder());
      }
      catch (ClassCastException e) {
      }
      return false;
   }

   public int hashCode () {
      return folder.hashCode();
   }
}
