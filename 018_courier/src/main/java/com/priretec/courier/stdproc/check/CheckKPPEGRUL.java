/*
 * Fails the check unless the configured field holds a value exactly nine characters long; a null
 * value fails too.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

public class CheckKPPEGRUL extends AbstractCheckProc {

	public CheckKPPEGRUL() {
		
		super("Проверка КПП");
	}

	
	public void checkDoc(DocContent dc) throws ECheckFailed {
		String kpp = dc.getField(fieldName).getValue();
		if (kpp == null || kpp.length() != 9) {
			fail(dc, fieldName);
		}
	}
}
