/*
 * Opens an alternative input dialog for a document table. Both invoke forms ignore the position or
 * field and show the same dialog for the table named in the table attribute.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.okdp.expense.view.DlgExpense;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;


import org.w3c.dom.Element;

public class PropertyRequirementTable extends AbstractEditProc implements IExtEditLink {
	public PropertyRequirementTable() {
			super("Альтернативный ввод");
	}
	
	private String nameTable;
	
	public void init(Element xnode) {
		super.init(xnode);
		
		nameTable = xnode.getAttribute("table");
	}

	 public void invoke( IEditActionAccess acc, DocContent dc, EditPosition pos) {

		 alterInput(acc, dc);
	 }


		public void invoke( IEditActionAccess acc, DocContent dc, String fieldName) {

			alterInput(acc, dc);
	 }

    private void alterInput( IEditActionAccess acc, DocContent dc) {

		   	  // The property name joins a fixed prefix with the table name, so table REQ gives
		   	  // AlterEditRequirementTable_REQ. An absent attribute leaves just the prefix.
		   	  String nameProperty = "AlterEditRequirementTable_" + nameTable;

		      try{
		  		DlgExpense.showDialog(acc, dc, nameProperty); 
			   }catch(Exception exc){
			   		// Errors are logged and shown, with the parent component as the dialog owner.
			   		Msg.logStackTrace(exc);
					MsgBox.showErrorMessage(acc.getParentComponent(), "Альтернативный ввод", exc);
			   }

	}
}
