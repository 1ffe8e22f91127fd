/*
 * Virtual field whose value is the FSS message id stored for the document's database id, obtained
 * through the cached lookup FSSFileID.getIdFile.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.util.FSSFileID;

/**
 * Получение ИД файла из базы данных отчетности
 * 
 */
public class GetFileID extends AbstractVFieldProc {

	public GetFileID() {
		super("Получение ИД файла");
	}

	public String getFieldValue(Doc doc, DocContent docContent) {
		// Yields FSSFileID.ATTR_ID_NOT_IDENT when no message id is recorded or the lookup fails.
		return FSSFileID.getIdFile(doc.getDBID());
	}

}
