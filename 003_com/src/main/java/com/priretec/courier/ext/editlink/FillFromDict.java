/*
 * Lets the user pick a record from a configured dictionary and copies its column values into
 * document fields. init reads the run conditions, the dictionary name from the qref attribute and
 * the field mapping from the fields elements. Both invoke forms call find, which checks the
 * conditions and shows the dictionary dialog while the database connection is locked. On OK it
 * writes each selected value into the mapped fields, and any failure, including an unknown
 * dictionary, ends in an error box.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.QuickReferens;
import com.priretec.qrefui.DictViewDlg;
import com.priretec.qrefui.DictViewFactory;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillFromDict extends AbstractEditProc implements IExtEditLink {
	
	public FillFromDict() {
			super("Заполнение из справочника");
		}

	private CheckConditions checker = new CheckConditions();
	private String dataName;
	
	private ContentFieldInfo fields = new ContentFieldInfo();

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		
		checker.init(xnode);
		
		dataName = xnode.getAttribute("qref");
		
		NodeList xlist = xnode.getElementsByTagName("fields");
		fields.addAll(xlist);
	}

	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
		find(acc, dc, pos.getIndex());
	}
	
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		find(acc, dc, -1);
	}
	
	/**
	 * A row of -1 comes from the field form of invoke and leaves the row already set on checker
	 * and fields unchanged. A table position sets both to that row, so conditions and writes apply
	 * to it. The document is set on both on every call.
	 */
	private void find(IEditActionAccess acc, DocContent dc, int row) {
		if (row >= 0) {
			checker.setRow(row);
			fields.setRow(row);
		}
		checker.setDocContent(dc);
		fields.setDocContent(dc);
		try {
			if (!checker.isGood()) return;
			
			Dictionary dict = QuickReferens.getDictionary(dataName);
			if (dict == null)
				throw new Exception("Неизвестный справочник: "+dataName);
			
			DictField[] df;
			DBMS db = dict.getDataSource().getDBMS();
			try {
				 // The connection stays locked while the modal dialog is open. The nested finally
				 // blocks close the dialog's data before the lock is released, even on cancel or
				 // error.
				 db.lockConnection();
				 DictViewDlg dlg = DictViewFactory.getDictView(
				 											acc.getParentComponent(), 
				 											dict,
				 											true);
				 try {
					 // Dialog layout is restored from and saved back to the shared state holder
					 // under the key DictViewDlg, so it carries over between calls.
					 Properties state = acc.getStateHolder();
					 dlg.restoreState(state, "DictViewDlg");
					 dlg.setVisible(true);
					 dlg.saveState(state, "DictViewDlg");
					 // Any status other than RET_OK leaves the document untouched.
					 if (dlg.getReturnStatus() != OKCancelDlg.RET_OK) return;
					 df = dlg.getData();
				 }
				 finally {
					 dlg.closeData();
				 }
			}
			finally {
				db.releaseConnection();
			}
			// Matching ignores case. One dictionary column can fill several document fields, and
			// columns with no mapped field are skipped. Each value written is the column's
			// toString form.
			for (int i = 0; i < df.length; ++i) {
				String fieldDict = df[i].getDesc().getName();
				String value = df[i].toString();
				for (Iterator<IFieldInfo> it =  fields.iterator(); it.hasNext();) {
					FieldInfo info = (FieldInfo)  it.next();
					if (info.getFieldDict().equalsIgnoreCase(fieldDict)) {
						info.setValue(value);
					}
				}
			}
		}
		catch (Exception ex) {
			MsgBox.showErrorMessage(
					acc.getParentComponent(), 
					"Ошибка при заполнении из справочника", 
					ex);
		}
	}
}
