/*
 * A lazily filled Swing tree node that wraps a File: its children are built only when first asked
 * for, by a subclass's createChildList, and are then cached in childList. Every method that reads
 * or changes children first calls mustBeInit. That call skips nodes that cannot have children
 * (plain files, removable drives, a null file). Otherwise it builds the list once, or on every
 * call while the shared mustReload flag is set.
 */
package com.priretec.ui.treefile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class AbstractFileNode implements MutableTreeNode {
	/**
	 * Shared by all nodes: while it is true, every child access rebuilds the list and discards
	 * children added through insert.
	 */
	public static boolean mustReload = false;

	protected MutableTreeNode parent;
	protected List childList;
	protected File file;
	protected boolean initiate;
	protected boolean removable;

	public AbstractFileNode() {
		this(null);
	}

	public AbstractFileNode(File file) {
		this(file, null);
	}

	public AbstractFileNode(File file, MutableTreeNode parentFile) {
		// A null file marks the tree root: the file becomes FileSystemTools.getSystemRoot() and
		// any given parent is dropped, so the node reports no parent.
		if (file == null) {
			file = FileSystemTools.getSystemRoot();
			parentFile = null;
		}
		this.file = file;
		childList = new ArrayList();
		parent = parentFile;
		initiate = false;
		removable = FileSystemTools.isFileRemoveableDrive(file);
	}

	public Enumeration children() {
		mustBeInit();

		return new ListEnumerator(childList);
	}

	public boolean getAllowsChildren() {
		return file != null && !removable && !file.isFile();
	}

	public TreeNode getChildAt(int childIndex) {
		mustBeInit();

		return (TreeNode) childList.get(childIndex);
	}

	public int getChildCount() {
		mustBeInit();

		return childList.size();
	}

	public int getIndex(TreeNode node) {
		mustBeInit();

		return childList.indexOf(node);
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		mustBeInit();

		return !getAllowsChildren() && childList.size() <= 0;
	}

	public void insert(MutableTreeNode child, int index) {
		mustBeInit();

		childList.add(index, child);
	}

	public void remove(int index) {
		mustBeInit();

		childList.remove(index);
	}

	public void remove(MutableTreeNode node) {
		mustBeInit();

		childList.remove(node);
	}

	public void removeFromParent() {
		if (parent != null) {
			parent.remove(this);
		}
	}

	public void setParent(MutableTreeNode newParent) {
		// Detaches from the old parent's child list first, so the node is never listed under two
		// parents.
		if (parent != null) {
			parent.remove(this);
		}
		parent = newParent;
	}

	public void setUserObject(Object object) {
		// Do nothing
	}

	public String toString() {
		if (file == null) {
			return "";
		}
		String name = file.toString();
		// Keeps the text after the last separator; for a drive root such as C:\ that text is
		// empty, so the full path is shown instead.
		int indx = name.lastIndexOf(File.separator) + 1;
		name = name.substring(indx);
		if (name.length() == 0) {
			return file.toString();
		}
		return name;
	}

	public File getFile() {
		return file;
	}

	protected abstract void createChildList();

	private void mustBeInit() {
		if (!getAllowsChildren()) {
			return;
		}
		if (!initiate || mustReload) {
			createChildList();
			initiate = true;
		}
	}

	class ListEnumerator implements Enumeration {
		private Iterator iterator;

		public ListEnumerator(List list) {
			iterator = list.iterator();
		}

		public boolean hasMoreElements() {
			return iterator.hasNext();
		}

		public Object nextElement() {
			return iterator.next();
		}
	}
}
