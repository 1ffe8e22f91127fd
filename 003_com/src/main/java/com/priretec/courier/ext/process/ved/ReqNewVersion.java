/*
 * Passes type ZAMZGOSZ, "Zam" and null to CreatorNewVersion.createNewVersion for the processed
 * document and returns its result.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.ext.stdproc.CreatorNewVersion;

/**
 * Процесс создания версии документа
 */
public class ReqNewVersion extends CreatorNewVersion {

	@Override
	public boolean execute(Doc dc) throws Exception {
		return createNewVersion(dc, DocType.getType("ZAMZGOSZ"), "Zam", null);
	}
}
