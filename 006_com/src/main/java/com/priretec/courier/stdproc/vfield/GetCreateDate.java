/*
 * Returns the register date when the document's org is not equal to the session's current org, and
 * the create date when it is.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.util.Date;

public class GetCreateDate extends AbstractVFieldProc {

    public GetCreateDate() {
	super("Получение даты создания/регистрации");
    }

    public Object getFieldValue(Doc doc, DocContent dc) {
	Date date;
	if (!doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
	    date = doc.getRegisterDate();
	} else {
	    date = doc.getCreateDate();
	}
	return date;
    }
}
