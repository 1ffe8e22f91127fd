/*
 * Tree model whose root is a FileNode; the inner node class reads the model's current filter each
 * time it lists a directory.
 */
package com.priretec.ui.treefile;

import java.io.File;
import java.io.FileFilter;

import javax.swing.tree.DefaultTreeModel;

public class FileTreeModel extends DefaultTreeModel {
	protected FileFilter filter = FileSystemTools.getDefaultFilter();

	public FileTreeModel() {
		super(null);
		super.setRoot(new FileNode());
	}

	public void setFilter(FileFilter filter) {
		// A fresh root drops every cached child list, so the new filter applies from the next
		// expansion.
		this.filter = filter;
		super.setRoot(new FileNode());
	}
	class FileNode extends AbstractFileNode {
		public FileNode() {
			super();
		}

		public FileNode(File file) {
			super(file);
		}

		public FileNode(File file, FileNode parentFile) {
			super(file, parentFile);
		}

		protected void createChildList() {
			childList.clear();
			File[] fileList = null;
			// Only the root has no parent; it lists the file-system roots instead of its own
			// file's contents.
			if (parent == null) {
				fileList = File.listRoots();
			} else {
				fileList = file.listFiles();
			}
			if (fileList == null) {
				return;
			}
			for (int i = 0; i < fileList.length; ++i) {
				if (filter.accept(fileList[i])) {
					childList.add(new FileNode(fileList[i], this));
				}
			}
		}
	}
}
