/*
 * Saves the attachments selected in the table into a directory the user picks, each under its
 * FileName parameter, and remembers the last directory in the Properties passed to restoreState.
 * execute keeps reopening the directory chooser until the user cancels or at least one file is
 * written. restoreState must run before execute, because the remembered path is both read from and
 * stored in that Properties object.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Команда сохранения вложений
 *
 */
public class SaveAllAttachHandler extends Handler implements IStateable {
    /**
     * Shared with the caller's state holder. It is set only by restoreState and written by
     * processSelectedPath.
     */
    private Properties state;
    private AttachInfoTable attachView;
    public SaveAllAttachHandler(IActionAccess acc) {
        super(acc);
    }

    public SaveAllAttachHandler(IDocActionAccess acc, AttachInfoTable attachView) {
        super(acc);
        this.attachView = attachView;
    }


    public void execute() {
        List<DocAttach> attaches = attachView.getSelectedAttaches();
        if (attaches.isEmpty()) {
            return;
        }
        Window activeWindow = UITools.getComponentOwner(acc.getParentComponent());
        String pathToSave = getPathToSave();
        JFileChooser chooser = new AdvancedFileChooser(pathToSave);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        try {
            boolean done = false;
            while (!done) {
                int result = chooser.showSaveDialog(activeWindow);

                // Any result other than Cancel counts as a chosen directory. An unwritable
                // directory gets a message, and the chooser opens again.
                done = (result == JFileChooser.CANCEL_OPTION);

                if (!done) {
                    File path = chooser.getSelectedFile();
                    if (!path.canWrite()) {
                        MsgBox.showErrorMessage("У вас нет прав на запись в выбранный каталог.");
                    } else {
                        done = processSelectedPath(attaches, activeWindow, path);
                    }
                }
            }
        } catch (Exception ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при сохранении вложения:", ex);
        }
    }

    protected boolean processSelectedPath(List<DocAttach> attaches,
            Window activeWindow, File pathToSave) throws Exception {
        // True once at least one file is written. For example, with three attachments where one
        // has no name, one overwrite is refused and one is written, the result is true and execute
        // stops. If none is written, the chooser reopens.
        boolean result = false;
        // The path is stored before any writing, so it is remembered even if no file gets written.
        state.setProperty(PATH_STATE_KEY, pathToSave.getAbsolutePath());
        for (DocAttach docAttach : attaches) {
            String fileName = docAttach.getData().getTextParam(AttachParams.FileName);
            if (fileName == null) {
                continue;
            }
            // A name that resolves outside the chosen directory throws IOException. That ends the
            // whole run in execute's catch, and files already written stay on disk.
            File outFile = resolveInside(pathToSave, fileName);
            if (!outFile.exists() || isFileReplace(outFile, activeWindow)) {
                result |= copyFileContent(activeWindow, docAttach, outFile);
            }
        }
        return result;
    }

    private static File resolveInside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Недопустимое имя файла вложения: " + name);
        }
        return file;
    }

    public static final String PATH_STATE_KEY = "Attach.SaveAll.PathToSave";

    protected String getPathToSave() {
        String pathToSave = state.getProperty(PATH_STATE_KEY);
        if (pathToSave == null) {
            // Without a remembered directory, the chooser starts in the JVM's working directory.
            pathToSave = System.getProperty("user.dir");
        }
        return pathToSave;
    }

    protected boolean isFileReplace(File selectedFile, Window activeWindow) {
        String message = new StringBuffer("Файл ").append(selectedFile.getPath())
                    .append(" уже существует.\nЗаменить его?")
                    .toString();
        int res = JOptionPane.showConfirmDialog(activeWindow, message, "Подтверждение",
                JOptionPane.YES_NO_OPTION);

        // OK_OPTION and YES_OPTION are both 0, so a Yes answer confirms replacement.
        return res == JOptionPane.OK_OPTION;
    }

    protected boolean copyFileContent(Window activeWindow,
            DocAttach attach, File file) throws Exception {
        try {
            // FileOutputStream throws FileNotFoundException when the target cannot be opened, for
            // example when a directory has that name. Other exceptions from readData propagate to
            // execute.
            OutputStream os = new FileOutputStream(file);
            try {
                attach.getData().readData(os);
            } finally {
                os.close();
            }
            return true;
        } catch (FileNotFoundException fnfe) {
            // A FileNotFoundException is logged and shown but not rethrown.
            Msg.logMessage("\"Файл вложения не найден: " + fnfe.getMessage());
            String message = "Файл вложения не найден!\nПодробности в логе";
            JOptionPane.showConfirmDialog(activeWindow, "Файл вложения не найден!\n" +
                    "Подробности в логе",
                    "Ошибка",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public void restoreState(Properties prop, String part) {
        // The handler keeps a reference to prop rather than a copy, so later writes land in the
        // caller's Properties.
        state = prop;
    }

    /**
     * Nothing is written back here, because processSelectedPath already updates the shared
     * Properties in place.
     */
    public void saveState(Properties prop, String part) {
    }

}
