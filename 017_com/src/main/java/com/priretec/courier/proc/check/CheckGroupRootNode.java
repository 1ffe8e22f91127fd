/*
 * A root tree node with a fixed desktop label whose children are nodes for the group's top-level
 * entries. The group itself gets no node.
 */
package com.priretec.courier.proc.check;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class CheckGroupRootNode extends DefaultMutableTreeNode {
   public CheckGroupRootNode(CheckGroup сheckGroup) {
     Iterator it = сheckGroup.getChilds();
     while (it.hasNext()) {
        add(new CheckGroupNode(null, it.next()));
     }
   }

   public String toString() {
     return "Рабочий стол";
   }

   /**
    * Reporting false keeps the root shown as a branch even when the group is empty.
    */
   public boolean isLeaf() {
     return false;
   }
}
