package com.priretec.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Пустой корень дерева - заглушка, пока модель не получила данные.
 */
public class EmptyTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public EmptyTreeNode() {
		super(null, false);
	}

	public String toString() {
		return "";
	}
}
