/*
 * Fills one document field with the default stored for it, looked up by the document's type and by
 * the organisation that owns the document.
 */
package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;

public abstract class AbstractDefaultValue extends AbstractFillProc {

	protected AbstractDefaultValue(String procName) {
		super(procName);
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		FieldDefaults def = new FieldDefaults(
						dc.getType(),
						dc.getOwnedDoc().getOrgOwned()
					);
		dc.getField(fieldName).setValue(def.getValue(fieldName));
    }

}
