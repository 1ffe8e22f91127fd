/*
 * File chooser whose constructors only pass the start folder, as a path or a File, on to
 * JFileChooser.
 */
package com.priretec.ui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Диалог выбора файлов программы, открывающийся в заданной папке.
 */
public class AdvancedFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public AdvancedFileChooser() {
		super();
	}

	/**
	 * A null path opens the user's default directory.
	 */
	public AdvancedFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	public AdvancedFileChooser(File currentDirectory) {
		super(currentDirectory);
	}
}
