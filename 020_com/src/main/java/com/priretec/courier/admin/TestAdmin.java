/*
 * Serves as an import entry that performs no import: it asks for a file or directory, starting at
 * "C:\", then shows the current local organisation's property dialog. That dialog is owned by a
 * modal JDialog whose owner is the progress indicator's window, or the active window when there is
 * no indicator.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.exchange.IImport;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.w3c.dom.Element;

public class TestAdmin implements IImport {

	/**
	 * Ignores the configuration node.
	 */
	public void init(Element xnode) throws Exception {
		
	}

	public int importDoc(IProgressIndicator pi) throws Exception {
		
		AdvancedFileChooser chooser = new AdvancedFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setDialogTitle("Для примера");
        File f = new File("C:\\");
        chooser.setSelectedFile(f.getAbsoluteFile());

        // Without a progress indicator, the chooser gets no parent component.
        int ret = chooser.showOpenDialog(pi == null ? null : pi.getParentComponent());

        if (ret == JFileChooser.APPROVE_OPTION) {
            f = chooser.getSelectedFile();
        }

        Window owner;
        if (pi == null) {
            owner = UITools.getActiveWindow();
        }
        else {
            owner = UITools.getComponentOwner(pi.getParentComponent());
        }
        JDialog dlg;
        // The owner's type picks the JDialog constructor; any owner that is not a Frame is cast to
        // Dialog.
        if (owner instanceof Frame) {
	       	dlg = new JDialog((Frame)owner, "", true );
        }
        else {
        	dlg = new JDialog((Dialog)owner, "", true );
        	
        }
        LocalOrgPropertyDlg localOrgDlg = new LocalOrgPropertyDlg(dlg, LocalOrg.getCurrentOrg(), false, null, null);
        localOrgDlg.setVisible(true);
 
		// Always reports zero, whatever was chosen.
		return 0;
	}

}
