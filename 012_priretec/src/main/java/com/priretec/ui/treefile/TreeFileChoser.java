/*
 * A JTree for picking a file: it installs a FileTreeModel, optionally limited to directories,
 * along with a directory cell renderer. getSelectedFile maps the selected node back to its File.
 */
package com.priretec.ui.treefile;

import com.priretec.ui.StateableJTree;

import java.io.File;
import java.io.FileFilter;

import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeFileChoser extends StateableJTree {

	public TreeFileChoser() {
		// The cast picks the File overload for the null argument.
		this((File) null, false);
	}

	public TreeFileChoser(String path) {
		this(path, false);
	}

	public TreeFileChoser(String path, boolean directoryOnly) {
		this(new File(path), directoryOnly);
	}

	public TreeFileChoser(File path) {
		this(path, false);
	}

	public TreeFileChoser(File path, boolean directoryOnly) {
		// Model, filter, renderer and selection are set in this order because setFilter throws
		// unless the model is already a FileTreeModel.
		super((TreeModel) null);

		setModel(createDefaultModel());
		if (directoryOnly) {
			setFilter(FileSystemTools.getDirFilter());
		}
		setCellRenderer(createRenderer());
		setSelectedPath(path);
	}

	public void setFilter(FileFilter filter) {
		TreeModel model = getModel();
		if (model instanceof FileTreeModel) {
			((FileTreeModel) model).setFilter(filter);
		} else {
			throw new IllegalArgumentException(
					"model must be FileTreeModel");
		}
	}

	public File getSelectedFile() {
		TreePath path = getSelectionPath();
		if (path == null) {
			return null;
		}
		Object o = path.getLastPathComponent();
		// Selected nodes of other types yield null.
		if (o instanceof AbstractFileNode) {
			return ((AbstractFileNode) o).getFile();
		}

		return null;
	}

	public void setSelectedPath(File path) {
		// createTreePath returns null here, so this clears the selection unless a subclass builds
		// a path.
		super.setSelectionPath(createTreePath(path));
	}

	protected TreePath createTreePath(File path) {
		return null;
	}

	protected FileTreeModel createDefaultModel() {
		return new FileTreeModel();
	}

	protected TreeCellRenderer createRenderer() {
		return new DirectoryCellRenderer();
	}
}
