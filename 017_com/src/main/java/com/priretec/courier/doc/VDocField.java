/*
 * Computed document field: each read asks the field info's IVFieldProc for a value from the bound
 * document and content. Writes are ignored, and the field is never persisted.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.vfield.IVFieldProc;

public class VDocField extends DocField
{
	VDocField(VDocFieldInfo fi, Doc _doc, DocContent _dc) throws Exception
	{
		super(fi);
		proc = fi.getProc();
		doc = _doc;
		dc = _dc;
	}

	public String getValue()
	{ Object v = getObjectValue(); return v == null ? null : v.toString(); }

	public Object getObjectValue()
	{ return proc.getFieldValue(doc, dc); }

	public void setValue(String v)
	{ ; }

	public boolean isPersistent()
	{ return false; }

	private IVFieldProc proc;
	private Doc doc;
	private DocContent dc;
}
