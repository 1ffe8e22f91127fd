package com.priretec.courier.sml.j2ee.ui;

import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.ui.EmptyTreeNode;
import com.priretec.ui.StateableJTree;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class StateableUserGroupTreeView extends StateableJTree {

    // --- Serial version UID ---
    private static final long serialVersionUID = -5055281176309877716L;

    private UserGroupTreeModel ugmodel;

    /**
     * Constructor for StateableUserGroupTreeView
     */
    public StateableUserGroupTreeView() {
        // Starts with an empty root until setUserGroups installs the group model.
        super(new EmptyTreeNode(), false);
        // The root is hidden, so groups appear as the top-level rows.
        setRootVisible(false);
        setShowsRootHandles(true);
        // set selection mode
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // register it for tooltips
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Sets the user groups
     * 
     * @param groups users by group
     */
    public void setUserGroups(Map<UserGroup, Collection<User>> groups) {
        // change the data model
        if (ugmodel == null) {
            // The first call creates the model; later calls update that same instance, so the tree
            // keeps one model.
            setModel(ugmodel = new UserGroupTreeModel(groups));
        }
        else {
            ugmodel.setData(groups);
        }

    }

    /**
     * Returns the list of users
     * 
     * @return List
     */
    @SuppressWarnings("unchecked")
    public List<User> getUserList(boolean all) {
        // Expects root children to be UserGroupTreeNode and their children UserTreeNode. A user
        // whose group is also selected is added twice.
        List<User> list = new ArrayList<User>();
        if (all) { // get all user from the tree
            for (Enumeration<? extends TreeNode> enumeration = ((TreeNode) ugmodel.getRoot()).children(); enumeration
                    .hasMoreElements();) {
                UserGroupTreeNode node = (UserGroupTreeNode) enumeration.nextElement();
                for (Enumeration<? extends TreeNode> en = node.children(); en.hasMoreElements();) {
                    list.add(((UserTreeNode) en.nextElement()).getUser());
                }
            }

            return list;
        }
        else {
            // Null when nothing is selected, which yields an empty list.
            TreePath[] selPaths = getSelectionPaths();
            if (selPaths != null) {
                for (int i = 0; i < selPaths.length; i++) {
                    try {
                        // A failed cast means the selected node is a user, not a group. The catch
                        // block handles that case.
                        UserGroupTreeNode grNode = (UserGroupTreeNode) selPaths[i].getLastPathComponent();

                        for (Enumeration<? extends TreeNode> enumeration = grNode.children(); enumeration
                                .hasMoreElements();)
                            list.add(((UserTreeNode) enumeration.nextElement()).getUser());
                    }
                    catch (ClassCastException e) { // get user node
                        UserTreeNode userNode = (UserTreeNode) selPaths[i].getLastPathComponent();
                        list.add(userNode.getUser());
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void updateUI() {
        // updateUI reinstalls the look-and-feel maps, so the Ctrl+A removal is applied again after
        // every UI change.
        super.updateUI();
        // reconfigure UI for our own needs
        configureUI();
    }

    // private methods
    private void configureUI() {
        // A row height of 0 lets each row take its height from the renderer.
        setRowHeight(0);
        // selection for all tree
        final KeyStroke ctrl_a = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        try {
            // A local binding hides the inherited Ctrl+A; the parent maps are shared with other
            // trees and are left untouched.
            getInputMap(JComponent.WHEN_FOCUSED).put(ctrl_a, "none"); //$NON-NLS-1$
            getActionMap().remove("selectAll"); //$NON-NLS-1$

        }
        catch (NoSuchMethodError e) { // fallback when the map API is unavailable
            // Fallback when the InputMap and ActionMap calls throw NoSuchMethodError.
            unregisterKeyboardAction(ctrl_a);
        }
    }

}
