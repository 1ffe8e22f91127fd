/*
 * Saves the chat history to a text file when its button fires. After a yes/no confirmation, a
 * DoHistorySaver is queued on the event thread. It asks for a .txt file, checks overwriting, and
 * hands the file and message collection to a HistorySaver, which ProgressDialog runs with a
 * progress indicator. HistorySaver writes a header and then each element's toString in
 * Windows-1251. The chooser and lastPathSave live as long as the listener, so each save dialog
 * starts where the previous approved one ended.
 */
package com.priretec.courier.sml;

import com.priretec.courier.Messages;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.Msg;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

final class SaveHistoryButtonListener implements ActionListener {

    /**
     * Directory of the last saved file.
     */
    private File lastPathSave;

    private final Frame parent;

    private final Collection dataCopy;

    /**
     * Built once per listener, so the chooser keeps its directory and selected file between saves.
     */
    private final AdvancedFileChooser chooser = createFileChooser();

    /**
     * @return a save dialog chooser without the default file filters
     */
    private static AdvancedFileChooser createFileChooser() {
        AdvancedFileChooser implChooser = new AdvancedFileChooser();
        implChooser.setDialogType(JFileChooser.SAVE_DIALOG);

        FileFilter[] filter = implChooser.getChoosableFileFilters();
        // getChoosableFileFilters returns an array, so removing filters while looping over it does
        // not disturb the loop.
        for (int i = 0; i < filter.length; i++) {
            implChooser.removeChoosableFileFilter(filter[i]);
        }
        return implChooser;
    }

    private final ExtensionFileFilter defFilter = new ExtensionFileFilter(
            new String[] { ".txt" }, Messages.getString("SaveHistoryButtonListener.extName")); //$NON-NLS-1$

    /**
     * @param dataCopy
     * @param parent
     */
    public SaveHistoryButtonListener(Collection dataCopy, Frame parent) {
        super();
        // Kept by reference, not copied, so entries added to it later are included in the next
        // save.
        this.dataCopy = dataCopy;
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt) {
        int iRez = JOptionPane.showConfirmDialog(SwingUtilities
                .windowForComponent(parent), Messages.getString("SaveHistoryButtonListener.msg"), //$NON-NLS-1$
                Messages.getString("SaveHistoryButtonListener.TITLE"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
        // Answering No or closing the dialog does nothing.
        if (JOptionPane.YES_OPTION == iRez) {
            // invokeLater lets the confirmation dialog and the current event finish before the
            // file dialog opens.
            SwingUtilities.invokeLater(new DoHistorySaver(this.dataCopy));
        }
    }

    /**
     * @param fileOut
     * @return
     */
    private File getFile(File fileOut) {
        // With a null argument, which is what run passes, the dialog opens in the directory of the
        // last approved save. Before any save that directory is null, which JFileChooser treats as
        // the user's default directory.
        File path = lastPathSave;
        if (null != fileOut) {
            path = fileOut.getParentFile();
            chooser.setSelectedFile(fileOut);
        }
        chooser.setCurrentDirectory(path);
        chooser.setFileFilter(defFilter);

        int retVal = chooser.showDialog(SwingUtilities
                .windowForComponent(parent), null);
        if (JFileChooser.APPROVE_OPTION == retVal) {
            // The .txt suffix is added before the existence check, so the overwrite question is
            // about the name actually written; lastPathSave is updated even if the user then
            // declines.
            fileOut = checkExt(chooser.getSelectedFile());
            lastPathSave = fileOut.getParentFile();
            boolean b = true;
            if (fileOut.exists())
                b = SaveHistoryButtonListener.checkRewrite(fileOut);

            // Declining the overwrite returns null, so nothing is saved.
            return ((!b) ? null : fileOut);
        }
        return null;
    }

    /**
     * @param fileOut
     * @return
     */
    private static File checkExt(File fileOut) {
        String name = fileOut.toString();

        // The check is case-sensitive: "chat" becomes "chat.txt", and "chat.TXT" becomes
        // "chat.TXT.txt".
        if (!name.endsWith(".txt")) //$NON-NLS-1$
            return new File(new StringBuffer().append(name).append(".txt").toString()); //$NON-NLS-1$

        return fileOut;
    }

    /**
     * @param file
     * @return
     */
    private static boolean checkRewrite(File file) {
        boolean result = false;

        try {
            int res = JOptionPane.showConfirmDialog(null, Messages
                    .getString("SaveHistoryButtonListener.ASKMSG",new String[]{ //$NON-NLS-1$
                            file.toString()}), Messages.getString("SaveHistoryButtonListener.SAVE"), //$NON-NLS-1$
                            JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                result = true;
            }
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            Msg.message(Msg.DEBUG, ex.getMessage());
        }

        return result;
    }

    private final class DoHistorySaver implements Runnable {

        final Collection dataCopy;

        /**
         * @param data
         */
        public DoHistorySaver(Collection data) {
            super();
            dataCopy = data;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            File file = getFile(null);
            // Null means the user cancelled the chooser or refused to overwrite.
            if (null == file) {
                return;
            }

            HistorySaver task = new HistorySaver(dataCopy,
                    parent, file);
            ProgressDialog dlg = new ProgressDialog(parent, Messages.getString("DoHistorySaver.SAVEHistory"), //$NON-NLS-1$
                    Messages
                            .getString("DoHistorySaver.Operation")); //$NON-NLS-1$
            dlg.setProcessedInfo(Messages.getString("DoHistorySaver.SAVEHistory")); //$NON-NLS-1$
            dlg.runWork(task);
        }

    }

    private static final class HistorySaver implements IPIRunnable {

        private final Collection delegateData;

        private final Frame parent;

        private final File file;

        /**
         * @param data
         * @param parent
         * @param file
         */
        public HistorySaver(Collection data, Frame parent,
                File file) {
            super();
            delegateData = data;
            this.parent = parent;
            this.file = file;
        }

        /* (non-Javadoc)
         * @see com.priretec.ui.waitpls.IPIRunnable#run(com.priretec.ui.waitpls.IProgressIndicator)
         */
        public void run(IProgressIndicator pi) {
            Msg.message(Msg.DEBUG,
                    ">>> ShowTextMessageFrame$HistorySaver.run: saving... "); //$NON-NLS-1$

            try {
                // The indicator runs from 0 to the element count and advances once per written
                // element.
                pi.setSize(delegateData.size());
                int i = 0;
                this.doWork(pi, i);
            } catch (Exception ex) {
                MsgBox
                        .showErrorMessage(this.parent, Messages
                                .getString("HistorySaver.err"), ex); //$NON-NLS-1$
            }
        }

        /**
         * @param pi
         * @param i
         * @throws IOException
         */
        private void doWork(IProgressIndicator pi, int i)
                throws IOException {
            BufferedWriter bw = null;
            try {
                // checkFile deletes an existing file or creates a missing one and ignores both
                // results; the FileOutputStream then creates or truncates the file in either case.
                File file = this.checkFile();
                final String charsetName = "Windows-1251"; //$NON-NLS-1$
                // CRLF is written only after the header and after each element; the header and
                // element text keep their own "\n" line ends.
                final String newLine = "\r\n"; //$NON-NLS-1$
                final String top = "History\n\nDate/Time : Name \nMessage\n"; //$NON-NLS-1$
                bw = new BufferedWriter (new OutputStreamWriter(
                        new FileOutputStream(file), charsetName));
                bw.write(top);
                bw.write(newLine);

                for (Iterator iter = delegateData.iterator(); iter.hasNext();) {
                    JTextAreaListElement element = (JTextAreaListElement) iter.next();
                    String s = element.toString();
                    bw.write(s);
                    bw.write(newLine);
                    i++;
                    pi.setProgress(i);
                    // Cancel is checked after each write, so if there are any elements at least
                    // one is saved, and the file keeps the part already written.
                    if (pi.isCancelled()) {
                        break;
                    }
                }
            } finally {
                // Closing flushes the buffer, so written entries reach the file even after a
                // cancel.
                if (null != bw)
                    bw.close();
            }
        }

        /**
         * @throws IOException
         */
        private File checkFile() throws IOException {
            if (file.exists()) file.delete(); else file.createNewFile();
            return file;
        }
    }

}
