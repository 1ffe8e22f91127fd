/*
 * Turns a block of user fields on or off from two flag fields. The group, login and name fields
 * are enabled and filled only when the WE flag field holds exactly "1" and the JE flag field
 * exactly "0". Any other pair, such as "1" and "1", disables and clears them. The group value
 * comes from the user_group attribute itself, while login and name are copied from the document's
 * SYSTEMNAME and NAME fields.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

// Cоздание класса расчета полей документа
public class SelectWEOption extends AbstractEditProc {

	/**
	 * Unlike the other fields, this holds the value to write, not a field name.
	 */
	private String user_group;
	private String user_group_field;
	private String user_login_field;
	private String user_name_field;
	private String we_field;
	private String je_field;

	
	public SelectWEOption() {
		super ("Заполнение свойств пользователя WE");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		user_group = xnode.getAttribute("user_group");
		user_group_field = xnode.getAttribute("user_group_field");
		user_login_field = xnode.getAttribute("user_login_field");
		user_name_field = xnode.getAttribute("user_name_field");
		we_field = xnode.getAttribute("option_we_field");
		je_field = xnode.getAttribute("option_je_field");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		String we_value = dc.getField(we_field).getValue();
		String je_value = dc.getField(je_field).getValue();
		if ((we_value.equals("1")) && (je_value.equals("0"))) {
			setEditable(acc, true);
			dc.getField(user_group_field).setValue(user_group);
			dc.getField(user_login_field).setValue(dc.getField("SYSTEMNAME").getValue());
			dc.getField(user_name_field).setValue(dc.getField("NAME").getValue());
		} else {
			setEditable(acc, false);
			dc.getField(user_group_field).setValue("");
			dc.getField(user_login_field).setValue("");
			dc.getField(user_name_field).setValue("");
		}
		
	}
	
    /**
     * Also switches the fixed BUTTON_CLIENT_WE_REGISTER control, so it follows the same state as
     * the fields.
     */
    private void setEditable(IEditActionAccess acc, boolean editable) {
        acc.setEnabled(user_group_field, editable);
        acc.setEnabled(user_login_field, editable);
        acc.setEnabled(user_name_field, editable);
        acc.setEnabled("BUTTON_CLIENT_WE_REGISTER", editable);
    }
}
