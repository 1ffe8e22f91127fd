/*
 * JTree that stores which visible rows are expanded and which row is selected under a key prefix,
 * delegating both directions to StateableUtils.saveTreeState and restoreTreeState.
 */
package com.priretec.ui;

import java.util.Properties;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * JTree that saves and restores its expanded rows and selected row.
 */
public class StateableJTree extends JTree implements IStateable{

  private static final long serialVersionUID = -1058346116711099707L;

  public StateableJTree(TreeModel model){
    super(model);
  }


  public StateableJTree(TreeNode root){
    super(root);
  }

  public StateableJTree(TreeNode root, boolean askAllowChildren){
    super(root, askAllowChildren);
  }  


  public void saveState(Properties prop, String part){
    StateableUtils.saveTreeState(prop, part, this);
  }
  
  public void restoreState(Properties prop, String part){
    StateableUtils.restoreTreeState(prop, part, this);
  }

}
