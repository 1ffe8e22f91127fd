/*
 * Draws each task-tree row with the standard Swing label renderer, then swaps in one of two shared
 * icons, loaded once at class initialisation: the task icon for leaves and the project icon for
 * nodes with children.
 */
package ru.priretec.backup.view.tree;

import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * Отображает ячейки дерева заданий
 */

class TaskTreeCellRenderer extends DefaultTreeCellRenderer {

    private static String ROOT_ICON_NAME = "ru/priretec/backup/image/archiveproject.gif";

    private static String LEAF_ICON_NAME = "ru/priretec/backup/image/archivetask.gif";

    private static Icon leafIcon;

    private static Icon rootIcon;

    static {
        rootIcon = UITools.loadImageIcon(ROOT_ICON_NAME);
        leafIcon = UITools.loadImageIcon(LEAF_ICON_NAME);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                        boolean leaf, int row, boolean hasFocus) {
        // The base call sets text, colours and default icons first, so the code below only
        // overrides the icon and keeps the tree's font.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);        
        Font font = tree.getFont();
        try {
            TreeNode node = (TreeNode)value;
            // A null icon leaves the icon the base renderer picked, so a missing image falls back
            // to the default look.
            if (node.isLeaf()) {
                if (leafIcon != null) {
                    setIcon(leafIcon);
                }
            }
            else if (rootIcon != null) {
                setIcon(rootIcon);
            }
        }
        catch (ClassCastException ex) {}
        setFont(font);
        return this;
    }

}
