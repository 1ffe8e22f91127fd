/*
 * Collects failed document processing results as a process listener. When any exist, it shows them
 * in a result frame owned by the caller's window, restoring the frame's saved state first. Errors
 * raised while opening the frame are shown in an error box instead.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.process.DefaultProcessListener;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class ProcessResultCollector extends DefaultProcessListener {

	private String errorTitle;

	public ProcessResultCollector( String errorTitle) {
		this.errorTitle = errorTitle;
	}

	public void showResults(IActionAccess acc) {
		if (hasErrors()) {
			try {
                Window owner = UITools.getComponentOwner(acc.getParentComponent());
                DocProcessResultFrame resFrame;
                if (owner instanceof Frame) {
                    resFrame = new DocProcessResultFrame( (Frame)owner, errorTitle, failedResults, getCurrentFolder(acc));
                } else {
                    resFrame = new DocProcessResultFrame( (Dialog)owner, errorTitle, failedResults, getCurrentFolder(acc));
                }
                resFrame.restoreState(acc.getStateHolder(), "DocProcessResultFrame");
                resFrame.setVisible( true);
			} catch (Exception e) {
				MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка:", (Throwable) e);
			}
		}
	}

	/**
	 * Prefers the folder of a multi-document action. Otherwise it uses the folder of the first
	 * failed document, which showResults reaches only after hasErrors() returns true.
	 */
	private Folder getCurrentFolder(IActionAccess acc) {
		Folder result;
		if ( acc instanceof IMultiDocActionAccess) {
			result = ((IMultiDocActionAccess)acc).getCurrentFolder();
		} else {
			Doc doc = ((DocProcessResult)failedResults.get(0)).getDoc();
			result = doc.getFolder();
		}
		return result;
	}

}
