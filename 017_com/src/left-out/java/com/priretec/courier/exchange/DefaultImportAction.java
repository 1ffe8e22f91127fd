/*
 * Imports documents from files the user picks. doAction keeps showing a multi-select open dialog
 * until the user cancels or approves at least one file. processFiles then takes the exchange
 * format from the chooser's current filter and runs an import task under a progress dialog. It
 * finally reports the document count the task gives. The caller's result collector and a log
 * listener are registered on the task, and the run is wrapped in beginPackedAction and
 * endPackedAction on the shared access object.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.Messages;
import com.priretec.courier.action.multiaction.ImportDocsTask;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.process.LogProcessListener;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DefaultImportAction extends DefaultFileExchangeAction {
	private static final long serialVersionUID = -5583674789113347445L;

	public DefaultImportAction(IActionAccess acc, MultiAction parent) {
		super(acc, parent, Messages.getString("DefaultImportAction.ActionTitle"), Messages.getString("DefaultImportAction.ActionTooltip"));
	}

	@Override
	protected void doAction(ProcessResultCollector resultCollector) throws Exception {
		JFileChooser chooser = getFileChooser(Messages.getString("DefaultImportAction.FileChooserTitle"), getPathKey(), "");
		chooser.setMultiSelectionEnabled(true);
		File[] flist = null;
		boolean fileChoosed = false;
		int chooserResult = JFileChooser.CANCEL_OPTION;
		// The loop repeats only when the user approved with no file selected. Cancelling or
		// closing the dialog ends it with chooserResult not equal to APPROVE_OPTION.
		while(!fileChoosed) {
			chooserResult = chooser.showOpenDialog(acc.getParentComponent());
			if (chooserResult == JFileChooser.APPROVE_OPTION) {
				flist = chooser.getSelectedFiles();
				// Falls back to the single selected file when the array is empty but a file is
				// set, so a one-file pick still counts.
				if (flist.length == 0 && chooser.getSelectedFile() != null) {
					flist = new File[]{chooser.getSelectedFile()};
				}
				if(flist.length == 0) {
					JOptionPane.showMessageDialog(acc.getParentComponent(), Messages.getString("DefaultImportAction.FileChooserMessage"), //$NON-NLS-1$
							Messages.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				} else {
					fileChoosed = true;
				}
			} else {
				fileChoosed = true;
			}
		}
		// Processing happens only after approval, and by then flist holds at least one file.
		if (chooserResult == JFileChooser.APPROVE_OPTION) {
			processFiles(chooser, flist, resultCollector);
		}
	}

	private void processFiles(JFileChooser chooser, File[] flist, ProcessResultCollector resultCollector) throws EUnknownDocFormat {
		// The accept-all filter is disabled in addChoosableFileFilters, so the current filter is
		// expected to be a DocFormatFileFilter. Its format decides the reader used for every
		// chosen file.
		DocFormatFileFilter ff = (DocFormatFileFilter)chooser.getFileFilter();
		DBExchangeFormat format = ff.getFormat();
		// getExchangeFormat can throw EUnknownDocFormat, which leaves processFiles before any
		// dialog is shown.
		IFileReader reader = format.getExchangeFormat().getReader();
		String title = Messages.getString("DefaultImportAction.ProgressTitle"); //$NON-NLS-1$
		String message = Messages.getString("DefaultImportAction.ProgressMessage"); //$NON-NLS-1$
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		ProgressDialog dlg = new ProgressDialog(owner, title, message);
		ImportDocsTask importDocsTask = new ImportDocsTask(format.getName(), flist, reader);
		importDocsTask.addProcessListener(resultCollector);
		importDocsTask.addProcessListener(new LogProcessListener("com.priretec.courier.action.multiaction.ImportDocsTask"));
		// The finally block guarantees endPackedAction runs even when the task throws, so begin
		// and end stay paired.
		acc.beginPackedAction();
		try {
			dlg.runWork(importDocsTask);
		} finally {
			acc.endPackedAction();
		}
		// The task's document count is passed as the message argument.
		String msg = Messages.getString("DefaultImportAction.ProgressResult", Integer.valueOf(importDocsTask.getDocCount())); //$NON-NLS-1$
		JOptionPane.showMessageDialog(acc.getParentComponent(), msg, Messages.getString("DefaultImportAction.DoneMessage"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
	}

	@Override
	protected String getPathKey() {
		// State property key for the last import folder.
		return "ImportPath";
	}

	@Override
	protected String getFormatClassNameKey() {
		// State property key for the class name of the last import format.
		return "ImportFormatClassName";
	}
}
