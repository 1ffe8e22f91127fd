/*
 * Fails when the document field named by the inherited fieldName is null or does not fully match
 * the regular expression in the "pattern" attribute.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckFieldByPattern extends AbstractCheckProc {
	
	public String pattern;

    public CheckFieldByPattern() {
        super("Проверка поля по шаблону");
    }


	@Override
	public void init(final Element xnode) {
		super.init(xnode);
		
		pattern = xnode.getAttribute("pattern"); //$NON-NLS-1$
	}
	
	@Override
	public void checkDoc(final DocContent dc) throws ECheckFailed {
        final String value = dc.getField(fieldName).getValue();
		// String.matches needs the whole value to match: pattern "\d+" accepts "123" but not
		// "12a".
		if(value == null || !value.matches(pattern)) {
			fail(dc, fieldName, value);
		}
	}

}
