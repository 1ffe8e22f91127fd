package com.priretec.courier.util;

import com.priretec.courier.doc.DocAttach;

import java.io.File;

/**
 * Сведения о налогоплательщике из XML-файлов документа (см. MNSFileFormatDocument190R: КПП подтверждающего в
 * извещении о получении).
 */
public class MNSTaxOrderChecker {

	private MNSTaxOrderChecker() {
	}

	/**
	 * КПП налогоплательщика (СвНП): первый атрибут КПП XML-вложения документа; null - его нет.
	 */
	public static String getKppSvNP(int docDBID) throws Exception {
		for (DocAttach attach : MNSUtils.getDocById(docDBID).getContent().getAttachList()) {
			File file = MNSUtils.getAttachDataFile(attach);
			if (file == null || !MNSUtils.isXMLFile(file))
				continue;
			String kpp = MNSUtils.getParameter(file, "КПП", null);
			if (kpp != null)
				return kpp;
		}
		return null;
	}
}
