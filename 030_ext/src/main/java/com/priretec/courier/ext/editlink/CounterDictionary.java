/*
 * Edit action that fills a field through the fill-package CounterDictionary, but only while the
 * CheckConditions read from the same XML element hold. Both invoke forms end in change, which
 * passes the field name and a row index to both helpers.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Скрипт, запускаемый в редакторе документов и заполняющий поле. Применяет код из класса <code>com.priretec.courier.ext.fill.CounterDictionary</code>.
 * @see com.priretec.courier.ext.fill.CounterDictionary
 */
public class CounterDictionary extends AbstractEditProc implements IExtEditLink{
	/**
	 * Initialised from the same element as generator in init.
	 */
	private CheckConditions checker=new CheckConditions();
	private com.priretec.courier.ext.fill.CounterDictionary generator
		=new com.priretec.courier.ext.fill.CounterDictionary();
	
	/**Создаёт экземпляр класса*/
	public CounterDictionary() {
		super(MessagesExtUtil.getString("editlink.CounterDictionary.title"));
	}


	public void init(Element xNode) {
		super.init(xNode);
		checker.init(xNode);
		generator.init(xNode);
	}


	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		// Row -1 is passed when the action is called for a plain field name.
		change(dc, fieldName, -1);
	}


	public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
		// The position's text serves as the field name and its index as the row.
		change(dc, pos.toString(), pos.getIndex());
	}
	
	private void change(DocContent dc, String fieldName, int rowIndex){
		// Row and document must be set on the checker before isGood; a failed check returns
		// silently without filling.
		checker.setRow(rowIndex);
		checker.setDocContent(dc);
		try{
			if(!checker.isGood()){
				return;
			}
			generator.setRow(rowIndex);
			generator.fillDoc(dc, fieldName);
		}catch(Exception exc){
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage(MessagesExtUtil.getString("editlink.CounterDictionary.error"), exc);
		}
	}
}
