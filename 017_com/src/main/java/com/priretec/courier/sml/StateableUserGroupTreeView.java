package com.priretec.courier.sml;

import com.priretec.ui.EmptyTreeNode;
import com.priretec.ui.StateableJTree;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class StateableUserGroupTreeView extends StateableJTree {

  private UserGroupTreeModel ugmodel;
  
  public StateableUserGroupTreeView() {
     // The root is hidden, so groups appear as top-level rows. Discontiguous selection lets
     // several groups and users be picked at once.
     super( new EmptyTreeNode(), false);
     setRootVisible( false);
     setShowsRootHandles( true);
     getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
     // JTree shows cell tooltips only after registering with the ToolTipManager.
     ToolTipManager.sharedInstance().registerComponent( this);
  }

  public void setUserGroups( final Map groups) {
    // The model is created once. Later calls swap new data into the same model instead of
    // replacing it.
    if ( ugmodel == null) {
      setModel( ugmodel = new UserGroupTreeModel( groups));
    } else {
      ugmodel.setData( groups);
    }
  }
  
  /**
   *  Either for all users in tree if the field "all" is true or
   *  selected users if the field "all" is false.
   */  
  public List getUserList( final boolean all)  {
    
    // Expects group nodes under the root and user nodes under groups. ugmodel must already be set
    // by setUserGroups.
    final List list = new ArrayList();
    if ( all) {
      final Enumeration enumeration = ((TreeNode) ugmodel.getRoot()).children();
      while ( enumeration.hasMoreElements()) {
        final UserGroupTreeNode node  = (UserGroupTreeNode) enumeration.nextElement();
        final Enumeration en  = node.children();
        while ( en.hasMoreElements()) {
          list.add( ((UserTreeNode) en.nextElement()).getUser());
        }
      }
      return list;
    }
    
    final TreePath[] selPaths  = getSelectionPaths();
    if ( selPaths != null) {
      for( int i = 0; i < selPaths.length; i++) {
        try {
           // A selected group contributes all its users, and a ClassCastException marks a selected
           // user node. Selecting a group and one of its users adds that user twice.
           final UserGroupTreeNode grNode = (UserGroupTreeNode) selPaths[i].getLastPathComponent();
           final Enumeration enumeration = grNode.children();
           while ( enumeration.hasMoreElements()) {
             list.add( ((UserTreeNode) enumeration.nextElement()).getUser());
           }
        } catch ( ClassCastException e) {
          final UserTreeNode userNode = (UserTreeNode) selPaths[i].getLastPathComponent();
          list.add( userNode.getUser());
        }
      }
    }
    return list;
  }
  
  public void updateUI()
  {
      // Switching the look and feel reinstalls UI defaults here, so the row height and key changes
      // are reapplied after every switch.
      super.updateUI();
      configureUI();
  }

//============================================================
// Removing the CRTL-A action
//============================================================
  
  private void  configureUI() {
    
    // Zero makes each row take its height from the cell renderer.
    setRowHeight( 0);
    
    final KeyStroke  ctrlA  = KeyStroke.getKeyStroke( KeyEvent.VK_A, InputEvent.CTRL_MASK);
    try
    {
      // Ctrl+A is also bound in parent maps from the look and feel, so a local binding hides it.
      // Those parents may be shared with other trees and are left untouched.
      final InputMap imap = getInputMap( WHEN_FOCUSED);
      imap.put( ctrlA, "none");
      final ActionMap amap = getActionMap();
      amap.remove( "selectAll");
    } catch ( NoSuchMethodError e) {
        // Fallback when input and action maps are not available
        unregisterKeyboardAction( ctrlA);
    }
  }

}
