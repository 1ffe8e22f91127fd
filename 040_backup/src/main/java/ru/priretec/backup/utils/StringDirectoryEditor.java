/*
 * File-string editor whose chooser allows directories only, with its own prompt and title.
 */
package ru.priretec.backup.utils;

import javax.swing.JFileChooser;

public class StringDirectoryEditor extends StringFileEditor {

    public StringDirectoryEditor() {
        super("Выберите каталог","Выбор каталога",JFileChooser.DIRECTORIES_ONLY);
    }
}
