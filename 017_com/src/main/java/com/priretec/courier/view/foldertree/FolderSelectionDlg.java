/*
 * Dialog that lets the user pick one folder from the organizations' folder tree. The OK button
 * stays disabled until a node is selected, and each selection stores its folder in currFolder,
 * which getSelectedFolder returns. A double-click closes the dialog with RET_OK once a folder has
 * been chosen. setSelectedFolder preselects a folder by searching the tree depth-first, and tree
 * state is saved under its own suffix next to the dialog's.
 */
package com.priretec.courier.view.foldertree;

import com.priretec.courier.doc.Folder;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FolderSelectionDlg extends OKCancelDlg {
   private Vector orgs;
   private DesktopTreeView treeView;
   private Folder currFolder;
   private JButton okButton;

   public FolderSelectionDlg (Frame parent, Vector orgs) {
      super(parent, "Выберите папку");
      this.orgs = orgs;
      init();
      pack();
      setLocationRelativeTo(parent);
   }

   public FolderSelectionDlg (Dialog parent, Vector orgs) {
      super(parent, "Выберите папку");
      this.orgs = orgs;
      init();
      pack();
      setLocationRelativeTo(parent);
   }

   public FolderSelectionDlg (Window parent, List orgs, String helpID, HelpBroker HB) {
      super(parent, "Выберите папку", helpID, HB);
      // The list is copied into a Vector because the tree model takes a Vector.
      this.orgs = new Vector(orgs);
      init();
      pack();
      setLocationRelativeTo(parent);
   }

   private void init () {
      Container cnt = getContentPane();
      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      treeView = new DesktopTreeView();
      // Ten visible rows fix the tree's preferred height before pack sizes the dialog.
      treeView.setVisibleRowCount(10);
      treeView.addTreeSelectionListener(new FolderSelectionListener());
      treeView.addMouseListener(new FolderMouseListener());

      treeView.setLocalOrgs(orgs);
      mainPanel.add(new JScrollPane(treeView), "Center");

      cnt.add(mainPanel, "Center");
      cnt.add(createButtonPanel(), "South");
      treeView.requestFocus();
   }

   protected JButton createOKButton () {
      // The button is kept so the selection listener can enable it; it starts disabled.
      okButton = super.createOKButton();
      okButton.setEnabled(false);
      return okButton;
   }

   class FolderSelectionListener implements TreeSelectionListener {
      public void valueChanged (TreeSelectionEvent e) {
         // A deselection leaves currFolder and the OK button unchanged.
         if (e.getNewLeadSelectionPath() == null) return;
         // getPath returns the event's first changed path; folder lookup gives null for a
         // non-folder node.
         currFolder = treeView.getFolder(e.getPath());
         okButton.setEnabled(true);
      }
   }

   class FolderMouseListener extends MousePopupAdapter {
      public void mouseDoubleClicked (MouseEvent evt) {
         // Closing is allowed only after a selection has set a folder.
         if (currFolder != null)
            close(RET_OK);
      }
   }

   public Folder getSelectedFolder () {
      return currFolder;
   }

   public void setSelectedFolder (Folder folder) {
      DesktopTreeModel model = (DesktopTreeModel) treeView.getModel();
      // Search starts at the desktop root; the root itself never matches because it is not a
      // FolderTreeNode.
      TreeNode node = findFolder((TreeNode) model.getRoot(), folder);

      if (node != null) {
         // getPathToRoot climbs getParent links; the tree matches this path to its rows because
         // FolderTreeNode equality is by folder, even though the search visited freshly built
         // child nodes.
         TreePath path = new TreePath(model.getPathToRoot(node));
         treeView.getSelectionModel().setSelectionPath(path);
      }
   }

   private TreeNode findFolder (TreeNode node, Folder folder) {
      if (isFolderInNode(node, folder))
         return node;
      else {
         Enumeration e = node.children();
         while (e.hasMoreElements()) {
            // Preorder, first match wins: with organization A holding subfolder Y, a search for Y
            // visits the desktop root, then A, then Y.
            node = findFolder((TreeNode) e.nextElement(), folder);
            if (node != null) {
               return node;
            }
         }
         return null;
      }
   }

   private boolean isFolderInNode (TreeNode node, Folder folder) {
      // Only folder nodes can match, and equals is called on the argument, so a null folder fails
      // when it reaches a FolderTreeNode.
      return (node instanceof FolderTreeNode ? folder.equals(((FolderTreeNode) node).getFolder()) : false);
   }

   public void saveState (Properties prop, String part) {
      // The tree's state is stored under part plus ".TreeView" so it does not clash with the
      // dialog's own keys saved by super.
      if (treeView != null)
         treeView.saveState(prop, part + ".TreeView");
      super.saveState(prop, part);
   }

   public void restoreState (Properties prop, String part) {
      if (treeView != null)
         treeView.restoreState(prop, part + ".TreeView");
      super.restoreState(prop, part);
   }
}
