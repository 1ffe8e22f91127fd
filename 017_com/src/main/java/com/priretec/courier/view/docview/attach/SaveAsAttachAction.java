/*
 * Provides an action that writes the attachment selected in an AttachInfoTable to a file the user
 * picks. actionPerformed builds a key for each document type and reads the last used folder from
 * the Properties given to restoreState. It then shows a save dialog, asks before overwriting, and
 * streams the attachment data to disk through copyFileContent. The action starts disabled, so
 * other code must enable it, and restoreState must run before the first action because state is
 * only assigned there.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.util.StreamPump;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveAsAttachAction extends IconAction implements IStateable {

    /**
     * This is the same Properties object the caller passed to restoreState, so the folder chosen
     * here goes straight into the caller's object without saveState.
     */
    private Properties state;
    private IDocActionAccess acc;
    private AttachInfoTable attachView;

	public SaveAsAttachAction(IDocActionAccess acc, 
							  AttachInfoTable attachView) {
		super("Сохранить как", "Сохранить вложение", "com/priretec/courier/image/", "save.gif");
        setEnabled(false);
        
        this.acc = acc;
        this.attachView = attachView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
            DocAttach attach = attachView.getSelectedAttach();
            if(attach == null) {
                return;
            }
            Doc doc = acc.getCurrentDoc();
            // The key depends on the document type, so a type whose system name is X uses
            // "Attach.X.PathToSave" and each type remembers its own folder.
            String pathStateKey = new StringBuffer()
	                .append("Attach.")
	                .append(doc.getType().getSystemName())
	                .append(".PathToSave").toString();
            String pathToSave = state.getProperty(pathStateKey);
            if (pathToSave == null) { // first time
                pathToSave = System.getProperty("user.dir");
            }
            File dir = new File(pathToSave);
            JFileChooser chooser = new AdvancedFileChooser(dir);
			String fname = attach.getTextFromParam("FileName");
			if (fname != null) {
				chooser.setSelectedFile(new File(dir, fname)); // set default filename
			}
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The loop means that declining the overwrite prompt reopens the dialog, while
            // cancelling or closing it ends the loop without saving. The folder is stored before
            // the overwrite check, so it is remembered even when the user then declines.
            while (chooser.showSaveDialog(UITools.getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
            	File file = chooser.getSelectedFile();
                pathToSave = file.getParentFile().getAbsolutePath();
                state.setProperty(pathStateKey, pathToSave);
                if(file.exists()) {
                    int answ = JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
                    		"Файл " + file.getPath() + " уже существует.\nЗаменить его?",
                    		"Подтверждение",
                    		JOptionPane.YES_NO_OPTION);
                    if(answ != JOptionPane.YES_OPTION) {
                        continue;
                    }
                }
                copyFileContent(attach, file);
                return;
            }
		} catch (Exception ex) {
			// Any failure, such as a missing document or a state that was never restored, is shown
			// in an error dialog instead of propagating.
			MsgBox.showErrorMessage(UITools.getActiveWindow(),
									"Ошибка при сохранении вложения:", 
									ex);
		}
	}

    /**
     * Opens the attachment stream for the current document's database id and pumps it into the
     * file. The nested finally blocks close the output before the input, and they still close the
     * input when the file cannot be opened.
     */
    private void copyFileContent(DocAttach attach, File file) throws Exception {
        InputStream is = attach.getDataStream(acc.getCurrentDoc().getDBID());
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                StreamPump.pumpStreams(is, os);
            } finally {
	            os.close();
            }
        } finally {
            is.close();
        }
    }

    @Override
    public void saveState(Properties prop, String part) {
    }

    @Override
    public void restoreState(Properties prop, String part) {
        this.state = prop;
	}

}
