/*
 * Conditional required-field check: the field named by the field attribute is reported through
 * fail when empty, but only if the checkfield value equals one of the comma-separated checkvalues.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.xml.XMLTools;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class EmptyFieldWithCond extends EmptyField {
	
	public String checkfield;
	public String checkvalues;
		
	@Override
	public void init(Element xnode) {
	    super.init(xnode);
	    errorDesc = XMLTools.getNodeText(xnode).trim();
	    fieldName = xnode.getAttribute("field");
	    checkfield = xnode.getAttribute("checkfield");
	    checkvalues = xnode.getAttribute("checkvalues");
  }
	
	public void checkDoc(DocContent doc) throws ECheckFailed {
		// Tokens are not trimmed, so checkvalues "1, 2" matches "1" and " 2"; with a checkfield
		// value of "1" and an empty field, fail is called.
		StringTokenizer token = new StringTokenizer(checkvalues, ",");
		while (token.hasMoreTokens()) {
			if (doc.getField(checkfield).getValue().equals(
						token.nextToken())) 
				if (doc.getField(fieldName).getValue().length() == 0) fail(doc, fieldName);
		}
	}
}
