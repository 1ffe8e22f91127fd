/*
 * Shows the task tree with its root hidden, so the root's children appear as the top level, and
 * allows one selected node at a time. Data access is handed to a TaskTreeModel. updateUI installs
 * the custom renderer and strips the Ctrl+A select-all binding; Swing calls updateUI from the
 * JTree constructor and on every look-and-feel change, so both survive a theme switch.
 */
package ru.priretec.backup.view.tree;

import com.priretec.ui.StateableJTree;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Отображает дерево заданий.
 */
public class TaskTreeView extends StateableJTree {

    public TaskTreeView(TreeModel _model) {
        super(_model);
        setRootVisible(false);
        // With the root hidden, handles are needed so top-level nodes can still be expanded.
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // JTree is not registered with the tooltip manager by default, and without this, tooltips
        // set by the renderer would not appear.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * These delegating methods assume the model is a TaskTreeModel and throw ClassCastException
     * otherwise.
     */
    public Object getUserObject(Object node) {
        return ((TaskTreeModel)getModel()).getUserObject(node);
    }

    public void addTaskResult(Class taskClass, File file) {
        ((TaskTreeModel)getModel()).addTaskResult(taskClass, file);
    }

    public TreeNode getSelectedNode() {
        TreePath selPath = getSelectionPath();
        if (selPath != null) {
            return (TreeNode)selPath.getLastPathComponent();
        }
        else {
            return null;
        }
    }

    /**
     * Reports a structure change, not a plain node change, so the view reloads the node's children
     * as well.
     */
    public void nodeChanged(TreeNode node) {
        ((TaskTreeModel)getModel()).nodeStructureChanged(node);
    }

    public void updateUI() {
        super.updateUI();
        configureUI();
    }

    private void configureUI() {
        DefaultTreeCellRenderer render = new TaskTreeCellRenderer();
        render.setLeafIcon(render.getClosedIcon());
        setCellRenderer(render);
        // A row height of zero or less makes JTree ask the renderer for each row's height.
        setRowHeight(0);
        // Отключаем выделение всех узлов по Ctrl+A
        KeyStroke ctrl_a = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK);
        try {
            // Bindings installed by the look and feel sit in parent maps, so both loops walk the
            // whole parent chain.
            for (InputMap imap = getInputMap(JComponent.WHEN_FOCUSED); imap != null; imap = imap.getParent()) {
                imap.remove(ctrl_a);
            }
            for (ActionMap amap = getActionMap(); amap != null; amap = amap.getParent()) {
                amap.remove("selectAll");
            }
        }
        catch (NoSuchMethodError e) {
            // Where the map methods are absent, the older keyboard-action API removes the binding
            // instead.
            unregisterKeyboardAction(ctrl_a);
        }
    }

}
