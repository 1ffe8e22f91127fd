/*
 * Adds files to a letter document as separate enclosure documents. execute first requires the
 * letter to have destinations, then opens a multi-select file chooser that starts in the directory
 * last used for the current org. For each chosen file it queues a task on the Swing event thread;
 * createDoc builds an enclosure document with the file attached, saves it, links it to the letter
 * and copies the letter's destinations onto it. The letter is kept in a field so the queued tasks
 * can reach it.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.util.Msg;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.pens.PensUtil;

public class AddFile extends DocProcess {

    private static final String attachType = "PFRписьмоПриложение";
    private static final String docTypeCreate = "TEXTENCLOSURE";
    private Doc doc;

    public boolean execute(Doc doc) throws Exception {

        // A letter without destinations is refused with a message and returns false; nothing is
        // chosen or created.
        if (doc.getDestinations().size() == 0) {
            JOptionPane.showMessageDialog(null, "Не назначены адресаты у Письма.\n" +
                    "Назначьте адресатов и повторите попытку.");
            return false;
        }
        this.doc = doc;

        File[] flist = getFileList();
        // A cancelled chooser leaves flist null, which still counts as success with nothing added.
        if (flist == null) {
            return true;
        }
        for (int i = 0; i < flist.length; i++) {
            // Creation is deferred with invokeLater, so execute returns before any enclosure
            // exists, and each file is handled as its own task.
            SwingUtilities.invokeLater(new MYRunnable(flist[i]));
        }
        return true;
    }

    private void createDoc(File file) throws Exception {

        DocType docTypeProtocolDT = DocType.getDocTypeBySystemName(docTypeCreate);

        Doc newDoc = DocumentFactory.getInstance().createDocument(docTypeProtocolDT);
        DocAttach docAttach = DocAttach.createDocAttach(attachType);
        docAttach.setRemoveSource(false);
        docAttach.setDataFile(file);
        docAttach.setParamFromText("FileName", file.getName());
        docAttach.setParamFromText("Comment", docAttach.getAttachType().getName());

        (newDoc.getContent().getAttaches()).addAttach(docAttach);

        // The new document is saved before the link is created, and the letter is saved after it.
        newDoc.save();

        PensUtil.createLink(doc, newDoc);
        doc.save();
        // Destinations are copied from the letter only after both saves.
        newDoc.setDestinations(doc.getDestinations());
    }

    public File[] getFileList() throws Exception {
        // The key includes the current org, so each org remembers its own last directory in
        // the user's preferences.
        String keyPref = new StringBuffer().append("AddFile.getFileList.").append(LocalOrg.getCurrentOrg().getSystemName()).toString();
        Preferences pref = Preferences.userRoot();
        String currenDir = pref.get(keyPref, null);
        // Falls back to the working directory when nothing was remembered or the remembered
        // directory no longer exists.
        if (currenDir == null || !new File(currenDir).exists()) {
            currenDir = System.getProperty("user.dir");
        }
        AdvancedFileChooser chooser = new AdvancedFileChooser(currenDir);
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);

        File[] flist = null;
        if (chooser.showOpenDialog(this.getRule().getActionAccess().getParentComponent()) == JFileChooser.APPROVE_OPTION) {
            flist = chooser.getSelectedFiles();
            if (flist != null) {
                // Only the first selected file's parent directory is stored as the start directory
                // for the next time.
                pref.put(keyPref, flist[0].getParent());
            }

        }

        return flist;
    }


    /**
     * Wraps one file's creation. A failure is logged and shown with the file name and does not
     * propagate, so the other queued files are still processed.
     */
    class MYRunnable implements Runnable {
        private File file;

        MYRunnable(File file) {
            this.file = file;
        }

        public void run() {
            try {
                createDoc(file);
            } catch (Exception e) {
                Msg.logMessage("Произошла ошибка при добавлении файла");
                Msg.logStackTrace(e);
                JOptionPane.showMessageDialog(null, "Произошла ошибка при добавлении файла\n" + file.getName(),
                        null, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
