/*
 * Preview action for one selected dictionary record. It builds document content from the row and
 * opens a PreviewWindow owned by the parent's window, passing in the print action so it can be
 * reached from the preview. The window's state is read from the access object's state holder
 * before it is shown and written back after setVisible returns.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.action.docaction.preview.PreviewWindow;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.ResponsibleAction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class CourPrintPreviewAction extends IconAction implements ResponsibleAction
{
	private IDictActionAccess acc;
	private DictTableDocType type;
	private Action printAction;

	//-------------------------------------------------------
	public CourPrintPreviewAction(IDictActionAccess _acc,String iconDir,Action _actionPrint)
	{
		super("Просмотр","Предварительный просмотр",iconDir,"preview.gif");
		acc = _acc;
		printAction = _actionPrint;
		type = new DictTableDocType(acc.getTable());
	}
	
	//-------------------------------------------------------
	public void syncEnabled()
	{
		// Preview works on a single record, so the action is enabled only when exactly one row is
		// selected.
		setEnabled(acc.getSelectedRowCount()==1);
	}
	
	//-------------------------------------------------------
	public void actionPerformed(ActionEvent evt)
	{
		Component parent = acc.getParentComponent();
		try {
			TableRecord row = acc.getSelectedRow();
			// A null selected row does nothing and shows no message.
			if(row != null) {
				DocContent content = type.getContentFromRow(row);
				Window owner = UITools.getComponentOwner(parent);
				// Any owner that is not a Frame is cast to Dialog, and the final null argument is
				// passed as it stands.
				PreviewWindow pw = (owner instanceof Frame) ?
					new PreviewWindow((Frame)owner, content, printAction, null) : 
					new PreviewWindow((Dialog)owner, content, printAction, null);
				Properties p = acc.getStateHolder();
				// Both restoring and saving state use the key "PreviewWindow" and are skipped when
				// there is no state holder.
				if(p!=null)
					pw.restoreState(p,"PreviewWindow");
				pw.setVisible(true);
				// The state is saved after setVisible returns, so it holds whatever the window had
				// at that point.
				if(p!=null)
					pw.saveState(p,"PreviewWindow");
			}
		}
		catch(FileNotFoundException e) {
			// A FileNotFoundException from getContentFromRow means this dictionary has no print
			// form, and its message is appended to the text shown.
			JOptionPane.showMessageDialog(parent,
				"Отсутствует форма печати для данного справочника:\n"+e.getMessage(),
				"Ошибка",JOptionPane.ERROR_MESSAGE);
		}
		catch(Throwable t) {
			MsgBox.showErrorMessage(parent,"Ошибка при просмотре:",t);
		}
	}
}
