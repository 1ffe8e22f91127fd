/*
 * Builds and shows a DocListView dialog and reports the user's choice. createDialog must run
 * first, after setAcc and setPattern, because show, getProcedure and isProcedireSelect all read
 * the dialog it creates. show restores the saved layout under the pattern key, resizes and centres
 * the dialog on first use, displays it and then stores the layout again. The caller then reads
 * isProcedireSelect and getProcedure.
 */
package com.priretec.courier.ext.process.bridge;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.List;

public class DialogFactory {
	
	private IActionAccess		acc;
	
	private String				pattern;
	
	private DocListView			dialog;
	
	private List<Doc>			docList;
	
	public DialogFactory() {
		
	}

	public IActionAccess getAcc() {
		return acc;
	}

	public void setAcc(IActionAccess acc) {
		this.acc = acc;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public List<Doc> getDocList() {
		return docList;
	}

	public void setDocList(List<Doc> docList) {
		this.docList = docList;
	}

	public void createDialog() throws Exception{
		// The dialog's owner is the window that contains the parent component of the action
		// access; it is cast to Frame when it is not a Dialog.
		Component parent	= acc.getParentComponent();
		Window owner = UITools.getComponentOwner(parent);
		dialog = owner instanceof Dialog ? new DocListView((Dialog) owner)
				: new DocListView ((Frame) owner);
		// The dialog gets the list held at this moment, so setDocList has to be called before
		// createDialog to take effect.
		dialog.setDocList(docList);
	}
	
	public DocListView getDialog() {
		return dialog;
	}
	
	public void show () throws Exception {
		// The size is taken before restoreState so changeSize can tell whether a saved size was
		// applied.
		Dimension oldSize = dialog.getSize();
		dialog.restoreState(acc.getStateHolder(), pattern);
		changeSize(dialog, oldSize);
		dialog.setVisible(true);
		dialog.saveState(acc.getStateHolder(), pattern);
	}
	
	public String getProcedure () {
		return dialog.getProcedure();
	}
	
	public boolean isProcedireSelect () {
		// Only return status RET_OK counts as a selection.
		return (dialog.getReturnStatus() == OKCancelDlg.RET_OK);
	}
	
	private void changeSize (Component component, Dimension oldSize) {
		Dimension newSize = component.getSize();
		
		// The size is unchanged only when restoreState set no other size. The packed size is then
		// enlarged, for example from 400x300 to 800x450.
		if (newSize.equals(oldSize)) {
		    Dimension size = new Dimension ((int) oldSize.getWidth() * 2,
		    		(int) (oldSize.getHeight() * 1.5));
		    component.setSize(size);
		    changePositionAndSize (component);
		}
		
	}
	
	/**
	 * Изменить размер и положение диалова на экране. Во-первых, размер окна не
	 * может быть больше размеров экрана. Если размер больше размеров экрана, то
	 * он устанавливает размер экрана. Во-вторых, окно располагается по центру
	 * экрана.
	 * 
	 */
	public void changePositionAndSize (Component component) {
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dd = component.getSize();
		
		if (dd.width > sd.width || dd.height > sd.height) {
			boolean flag = false;
			if (dd.width > sd.width) {
				dd.width = sd.width;
				flag = true;
			}
			if (dd.height > sd.height) {
				dd.height = sd.height;
				flag = true;
			}
			if (flag)
				component.setSize(dd);
		}
		
		// The dialog is centred by halving both sizes with shifts. On a 1920x1080 screen an
		// 800x450 dialog lands at (560, 315).
		component.setLocation(
				(sd.width  >> 1) - (dd.width  >> 1),
				(sd.height >> 1) - (dd.height >> 1));
	}

}
