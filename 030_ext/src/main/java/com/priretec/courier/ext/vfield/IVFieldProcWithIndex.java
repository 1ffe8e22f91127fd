/*
 * Adds to the virtual field processor contract a way to get a field value for one table row.
 */
package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.IVFieldProc;

public interface IVFieldProcWithIndex extends IVFieldProc {
	public String getFieldValue(Doc doc, DocContent dc, int rowIndex);
}
