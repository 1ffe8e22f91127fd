/*
 * Hidden root node that wraps each organization in the given vector in a LocalOrgTreeNode once, at
 * construction, and serves them as a fixed child list with no parent.
 */
package com.priretec.courier.view.foldertree;

import com.priretec.courier.doc.LocalOrg;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

class DesktopTreeNode implements TreeNode {
   private Vector orgsRoots;

   public DesktopTreeNode (Vector orgs) {
      orgsRoots = new Vector();
      Enumeration e = orgs.elements();
      while (e.hasMoreElements()) {
         // Each element must be a LocalOrg; any other type makes the constructor throw
         // ClassCastException.
         LocalOrg o = (LocalOrg) e.nextElement();
         orgsRoots.addElement(new LocalOrgTreeNode(o, this));
      }
   }

   public String toString() {
      return "Рабочий стол";
   }

   public TreeNode getChildAt(int childIndex) {
      return (TreeNode) orgsRoots.elementAt(childIndex);
   }

   public int getChildCount() {
      return orgsRoots.size();
   }

   public TreeNode getParent() {
      return null;
   }

   public int getIndex(TreeNode node) {
      return orgsRoots.indexOf(node);
   }

   public boolean getAllowsChildren() {
      return true;
   }

   public boolean isLeaf() {
      // Never a leaf, even when the organization vector was empty.
      return false;
   }

   public Enumeration children() {
      return orgsRoots.elements();
   }
}
