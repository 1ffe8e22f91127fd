package com.priretec.ui.treetable;

import javax.swing.Icon;

/**
 * Для кастомизации иконок в дереве
 */
public interface IconMap {
	/**
	 * Picks the icon for a tree node from its selection and expansion state.
	 */
	Icon getIcon(TreeTable table, Object value, boolean selected,
            boolean expanded);
}
