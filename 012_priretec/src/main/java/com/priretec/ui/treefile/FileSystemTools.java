/*
 * Static helpers built on one lazily created FileSystemView: they choose icons for files, find the
 * tree root, spot floppy drives and make file filters for the tree.
 */
package com.priretec.ui.treefile;

import java.io.File;
import java.io.FileFilter;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class FileSystemTools {
	/**
	 * Values for getIconFor's type: system icons, look-and-feel icons, or look-and-feel icons for
	 * folders and drives only.
	 */
	public static int SYSTEM_ICON = 0;
	public static int LF_ICON = 1;
	public static int MIXED_ICON = 2;

	private static FileSystemView fileSystem = null;

	public static FileSystemView getFileSystem() {
		if (fileSystem == null) {
			fileSystem = FileSystemView.getFileSystemView();
		}
		return fileSystem;
	}

	public static Icon getIconFor(File file, Icon defIcon, int type) {
		Icon sysIcon = null;
		try {
			// LF_ICON always tries the look-and-feel icons first, while MIXED_ICON does so only
			// for non-files. A null look-and-feel icon, and every SYSTEM_ICON request, falls
			// through to the system icon and then to defIcon.
			if (type == LF_ICON || ((type == MIXED_ICON) && !file.isFile())) {
				if (getFileSystem().isComputerNode(file)) {
					sysIcon = UIManager.getIcon("FileView.computerIcon");
				} else if (getFileSystem().isFloppyDrive(file)) {
					sysIcon = UIManager.getIcon("FileView.floppyDriveIcon");
				} else if (getFileSystem().isDrive(file)) {
					sysIcon = UIManager.getIcon("FileView.hardDriveIcon");
				} else {
					sysIcon = UIManager
							.getIcon(file.isDirectory() ? "FileView.directoryIcon"
									: "FileView.fileIcon");
				}

				if (sysIcon != null) {
					return sysIcon;
				}
			}

			sysIcon = getFileSystem().getSystemIcon(file);
			if (sysIcon == null) {
				sysIcon = defIcon;
			}
		} catch (Exception ex) {
			sysIcon = defIcon;
		}

		return sysIcon;
	}

	/**
	 * The parent of the C: drive in the file-system view, or the view's first root when
	 * there is none, used as the tree root.
	 */
	public static File getSystemRoot() {
		File root = getFileSystem().getParentDirectory(new File("C:\\"));
		// Falls back to the view's first root; with no roots the result stays null, and the node
		// code treats a null file as having no children.
		if (root == null) {
			File[] roots = getFileSystem().getRoots();
			if (roots != null && roots.length > 0) {
				root = roots[0];
			}
		}
		return root;
	}

	public static boolean isFileRemoveableDrive(File file) {
		return getFileSystem().isFloppyDrive(file);
	}

	public static File createNewFolder(File file) {
		return file;
	}

	public static FileFilter getDefaultFilter() {
		return new FileFilter() {
			public boolean accept(File file) {
				return true;
			}
		};
	}

	public static FileFilter getDirFilter() {
		return new FileFilter() {
			public boolean accept(File file) {
				// Keeps directories, drives and anything else that is not a normal file.
				return !file.isFile();
			}
		};
	}
}
