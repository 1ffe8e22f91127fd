/*
 * Checks an INN field's length against the abonent type read from a second field named by
 * "checkfield": 10 characters for a legal entity, 12 for an individual. An empty INN fails first.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckINNEGRUL extends AbstractCheckProc {
	public String checkfield;
	public CheckINNEGRUL() {
		super("Проверка ИНН");
	}

	@Override
	public void init(Element element) {
		super.init(element);
		this.checkfield = element.getAttribute("checkfield");
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		String inn = dc.getField(fieldName).getValue();
		if (inn == null || inn.length() == 0) {
			fail(dc, fieldName);
		}

		// For any other type value, including null, only the non-empty test applies.
		String abonentType = dc.getField(checkfield).getValue();
		if ("Юридическое лицо".equals(abonentType)) {
			if (inn.length() != 10) {
				fail(dc, fieldName);
			}
		} else if ("Физическое лицо".equals(abonentType)) {
			if (inn.length() != 12) {
				fail(dc, fieldName);
			}
		}
	}
}
