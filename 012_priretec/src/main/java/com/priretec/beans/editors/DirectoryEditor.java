/*
 * Reuses FileEditor with a directories-only chooser and a directory title.
 */
package com.priretec.beans.editors;

import javax.swing.JFileChooser;

public class DirectoryEditor extends FileEditor
{
	public DirectoryEditor()
	{
		super("Выберите каталог", JFileChooser.DIRECTORIES_ONLY);
	}

}
