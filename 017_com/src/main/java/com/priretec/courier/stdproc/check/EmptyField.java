package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

/**
	Производит контроль заполненности поля в документе. Если длина значения поля равна нулю, то
	считается, что оно пусто.
*/
public class 
EmptyField extends AbstractCheckProc {

	public
	EmptyField() {
		super("Заполненость поля");
	}
	
        public void
	checkDoc(DocContent doc)
            throws ECheckFailed
        {
            // Only length zero counts as empty, so a value of spaces passes.
            if (doc.getField(fieldName).getValue().length() == 0)
                fail(doc, fieldName);
	} // checkDoc
}
