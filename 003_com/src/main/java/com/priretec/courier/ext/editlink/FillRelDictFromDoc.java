/*
 * Fills document fields from a dictionary by handing the document to a Writer configured from the
 * XML node in init, and reports write failures in an error box.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.dictionary.Writer;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;


import org.w3c.dom.Element;

public class FillRelDictFromDoc extends AbstractEditProc implements IExtEditLink {
	
	public FillRelDictFromDoc() {
		super("Заполнение из справочника");
	}


	Writer writer = new Writer();

	@Override	
	public void init(Element xnode) {
		super.init(xnode);
		
		try {
			// A configuration error is only logged, so the action stays available with a partly
			// set up writer.
			writer.init(xnode);
		} catch (Exception exc) {
			Msg.logStackTrace(exc);
		}
	}
	
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		execute(acc, dc);
	}
	
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
		// From a table position the writer works on that single row. The field form does not reset
		// these settings, so whatever an earlier row invocation set stays in effect.
		writer.setMultiLines(false);
		writer.setRowInContent(pos.getIndex());
		execute(acc, dc);
	}
	 
	private void execute(IEditActionAccess acc, DocContent dc) {
		writer.setDocContent(dc);
		try {
			writer.write();
		} catch (Exception ex) {
			MsgBox.showErrorMessage(
					acc.getParentComponent(), 
					"Ошибка при заполнении полей документа из справочника", 
					ex);
		}
	}
}
