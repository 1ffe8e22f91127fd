/*
 * Single-selection folder tree with a hidden root and root handles shown. It shows an empty
 * placeholder until setLocalOrgs installs a DesktopTreeModel, and its folder lookups delegate to
 * that model, returning null before then. updateUI reapplies the folder renderer and the Ctrl+A
 * override whenever the look and feel is reinstalled.
 */
package com.priretec.courier.view.foldertree;

import com.priretec.courier.doc.Folder;
import com.priretec.ui.EmptyTreeNode;
import com.priretec.ui.StateableJTree;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DesktopTreeView extends StateableJTree {
   private DesktopTreeModel fmodel;

   public DesktopTreeView () {
      super(new EmptyTreeNode(), false);
      setRootVisible(false);
      setShowsRootHandles(true);
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      // Registering with the tooltip manager is what lets the renderer's per-folder tooltips show.
      ToolTipManager.sharedInstance().registerComponent(this);
   }

   public void setLocalOrgs (Vector orgs) {
      setModel(fmodel = new DesktopTreeModel(orgs));
   }

   public Folder getFolder (Object node) {
      return fmodel != null ? fmodel.getFolder(node) : null;
   }

   public Folder getFolder (TreePath path) {
      return fmodel != null ? fmodel.getFolder(path) : null;
   }

   public FolderTreeNode getFolderTreeNode (TreePath path) {
      return fmodel != null ? fmodel.getFolderTreeNode(path) : null;
   }

   public FolderTreeNode getSelectedNode () {
      TreePath selPath = getSelectionPath();
      if (selPath != null)
         return (FolderTreeNode) selPath.getLastPathComponent();
      return null;
   }

   public void nodeChanged (FolderTreeNode node) {
      // Needs setLocalOrgs to have run first, since fmodel is null until then.
      fmodel.nodeStructureChanged(node);
   }

   public void updateUI () {
      super.updateUI();
      configureUI();
   }

   private void configureUI () {
      DefaultTreeCellRenderer render = new FolderTreeCellRenderer();
      // Leaf folders get the closed-folder icon, so a folder with no subfolders still looks like a
      // folder.
      render.setLeafIcon(render.getClosedIcon());
      setCellRenderer(render);
      // A row height of zero makes the tree size each row from its renderer, which matters because
      // fonts switch between bold and plain.
      setRowHeight(0);

      /* Hide the Ctrl+A "selectAll" binding of the parent maps with a local one; those parents
       * are shared with other trees and are left untouched.
       */
      KeyStroke ctrl_a = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
      try {
         // If these input and action map methods are not available at runtime, the fallback below
         // unregisters the Ctrl+A keyboard action instead.
         getInputMap(JTree.WHEN_FOCUSED).put(ctrl_a, "none");
         getActionMap().remove("selectAll");
      }
      catch (NoSuchMethodError e) {
         unregisterKeyboardAction(ctrl_a);
      }
   }
}
