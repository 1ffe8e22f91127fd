/*
 * Returns the name of the other side of the exchange: the document's org when it differs from the
 * session's current org, otherwise the target org of its first destination.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

public class GetFromToOrg extends AbstractVFieldProc {

    public GetFromToOrg() {
	super("Получение списка аттачей");
    }

    public String getFieldValue(Doc doc, DocContent dc) {
	Org org = doc.getOrg();
        if (!org.equals(Session.getSession().getCurrentOrg())) {
		return org.getName();
	    }
		// An empty destination list or any failed lookup gives an empty string rather than null.
		try {
			return ((DocDestination) doc.getDestinations().get(0)).getTargetOrg().getName();
		} catch (Exception e) {
		}
		return "";
    }

}
