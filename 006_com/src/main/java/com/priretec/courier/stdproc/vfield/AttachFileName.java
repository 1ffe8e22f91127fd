/*
 * Builds a virtual field value listing the file names of the content's attachments, joined by the
 * "separateSymbol" parameter or by newlines when that has never been set.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

public class AttachFileName extends AbstractVFieldProc {

    private static final String ATTR_VALUE_SEPARATE_SYMBOL = "separateSymbol";

    /**
     * Kept in a field, so a separator read on one call stays in use on later calls even when the
     * parameter is absent.
     */
    private String separateSymbol;

    public AttachFileName() {
	super("Получение списка аттачей");
    }

    public String getFieldValue(Doc doc, DocContent dc) {
	Object parameter = Parameter.getParameterFor(parameters, ATTR_VALUE_SEPARATE_SYMBOL);
	if (parameter != null) {
	    // The cast requires the parameter value to be a String.
	    separateSymbol = (String) parameter;
	}
	StringBuffer attList = new StringBuffer();
	for (DocAttach da : dc.getAttaches()) {
	    // Separators go only between names, so there is none at either end, and no attachments
	    // gives "".
	    if (attList.length() > 0) {
		if (separateSymbol != null) {
		    attList.append(separateSymbol);
		} else {
		    attList.append("\n");
		}
	    }
	    attList.append(da.getData().getTextParam(AttachParams.FileName));
	}
	return attList.toString();
    }
}
