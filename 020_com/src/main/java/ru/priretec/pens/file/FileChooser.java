/*
 * Shows a modal open dialog for picking one file and keeps the choice for later reading. The
 * caller runs it as a Runnable, then reads the result through getFile.
 */
package ru.priretec.pens.file;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooser implements Runnable {
    private File file;
    private Component parent;
    private String path;
    
    public FileChooser(Component _parent, String _path) {
        parent = _parent;
        path = _path;
    }

    private File chooseFile(Component parent, String path) {
        // An empty path falls back to the JVM working directory; a null path would throw on
        // length().
        File currPath = new File (path.length() == 0 ? System.getProperty("user.dir") : path);
        File retValue = null;
        JFileChooser chooser = new AdvancedFileChooser(currPath);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        FileFilter dff = new ExtensionFileFilter(new String[]{"*.*"}, "Отчетность в ПФР");
        // The filter is both added to the list and selected, so it is current when the dialog
        // opens.
        chooser.addChoosableFileFilter(dff);
        chooser.setFileFilter(dff);
        // Any result other than approval, such as cancel, close or error, yields null.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return retValue;
        }
        retValue = chooser.getSelectedFile();
        return retValue;
    }
    
    public void run() {
        file = chooseFile(parent, path);
    }
    
    /**
     * Returns null until run has completed, or when the dialog was not approved.
     */
    public File getFile() {
        return file;
    }
}
