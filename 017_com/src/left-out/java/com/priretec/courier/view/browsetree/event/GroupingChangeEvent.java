/*
 * Carries what a browse-tree node needs to expand its next grouping level: the document, the tree
 * model, the grouping set, the next grouping and the next level number, with the node as the event
 * source. One constructor starts a chain from a node with an explicit document, model and level.
 * The other builds a follow-up event for a child node, taking the shared document, model and
 * grouping set from the earlier event and reading the next grouping and level from the new node.
 */
package com.priretec.courier.view.browsetree.event;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.GroupingSet;
import com.priretec.courier.view.browsetree.ISubGroupTreeNode;

import java.util.EventObject;

import javax.swing.tree.DefaultTreeModel;

public class GroupingChangeEvent extends EventObject
{

   private static final long serialVersionUID = -2203837424282695532L;
   private final int nextLevel;
   private final DefaultTreeModel model;
   private final GroupingSet groupingSet;
   private final Grouping<?> nextGrouping;
   private Doc doc;

   /**
    * The grouping set here comes from the earlier event, not from the node, so every event derived
    * this way keeps the first event's set; the other constructor reads it from the node.
    */
   public GroupingChangeEvent(ISubGroupTreeNode node, GroupingChangeEvent evt)
   {
      super(node);
      doc = evt.getDoc();
      model = evt.getModel();
      groupingSet = evt.getGroupingSet();
      nextGrouping = node.getNextGrouping();
      nextLevel = node.getNextLevel();

   }

   /**
    * Only the level is given explicitly; the grouping set and next grouping are both read from the
    * node.
    */
   public GroupingChangeEvent(ISubGroupTreeNode node, Doc doc,
         DefaultTreeModel model, int nextLevel)
   {
      super(node);
      this.doc = doc;
      this.model = model;
      this.groupingSet = node.getGroupingSet();
      this.nextGrouping = node.getNextGrouping();
      this.nextLevel = nextLevel;
   }

   public int getNextLevel()
   {
      return nextLevel;
   }

   public DefaultTreeModel getModel()
   {
      return model;
   }

   public GroupingSet getGroupingSet()
   {
      return groupingSet;
   }

   public Grouping<?> getNextGrouping()
   {
      return nextGrouping;
   }

   public Doc getDoc()
   {
      return doc;
   }
}
