package com.priretec.ui.treefile;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a file node by its name with the icon of its kind (drive, directory or file).
 */
public class DirectoryCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 2358466373613093432L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof AbstractFileNode && ((AbstractFileNode) value).getFile() != null) {
			Icon icon = FileSystemTools.getIconFor(((AbstractFileNode) value).getFile(), getIcon(),
					FileSystemTools.MIXED_ICON);
			setIcon(icon);
		}
		return this;
	}
}
