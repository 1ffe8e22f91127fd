/*
 * Fill procedure that writes the current session user's name into the named document field.
 */
package com.priretec.courier.ext.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

/**
 * Заполнение поля сведениями о текущем пользователе.
 */
public class FillUserInfo extends AbstractFillProc {
	
	public FillUserInfo() {
		super("Заполнение имени текущего пользователя");
	}
	
	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		// The name is read at fill time, so it reflects whoever is logged in when the fill runs.
		String name=Session.getSession().getCurrentUser().getName();
		dc.getField(fieldName).setValue(name);
	}
}
