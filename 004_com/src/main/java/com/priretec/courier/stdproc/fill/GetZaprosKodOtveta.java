/*
 * Fills a document field with a fixed value, without reading the document's other content or the
 * session.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

public class GetZaprosKodOtveta extends AbstractFillProc
{

	
	/**
	 * Every call to fillDoc writes this same value, whatever field name it is given.
	 */
	private static final String KOD_OTVETA = "1";
	
    public GetZaprosKodOtveta() {
        this("Системное имя организации");
    }

    public GetZaprosKodOtveta(String name) {
        super(name);
    }

    public void fillDoc(DocContent docContent, String fieldName) throws Exception
    {
    	docContent.getField(fieldName).setValue(KOD_OTVETA);
    }
}
