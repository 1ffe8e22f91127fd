/*
 * Variant of the default report format whose replies are built by STATCreateConfirmAnswerDoc. It
 * also adds a createAttach taking a BufferedInputStream that copies the entry to a temp file and
 * sets only the OriginalFileName and FileName parameters on the attach, with no ReportName.
 */
package com.priretec.courier.format.legacy.stat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.stat.doctype.STATCreateConfirmAnswerDoc;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.CFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class STATFileFormatPriretecReportSOS extends
		STATFileFormatPriretecReportDefault {


	protected void createAttach(Doc doc, BufferedInputStream is,
			String fileName, String docAttachType) throws Exception {

		// The temp file takes the stat_ prefix and the entry's last path segment, while the full
		// entry name is kept in the FileName parameter.
		File attachFile = CFile.createTempFileName("stat_",
				new File(fileName).getName());

		FileOutputStream fos = new FileOutputStream(attachFile);
		try {
			pumpStreams(is, fos);
		} finally {
			fos.close();
		}

		DocAttach docAttach = createDocAttach(attachFile, fileName,
				docAttachType);

		docAttach.getData().setTextParam("OriginalFileName",
				StatUtils.getOriginalFileName(fileName));
		docAttach.getData().setTextParam(AttachParams.FileName, fileName);

		DocAttachContent attaches = doc.getContent().getAttaches();

		attaches.addAttach(docAttach);
	}

	/**
	 * Overrides the default reply builder; all arguments are passed on to
	 * STATCreateConfirmAnswerDoc as given.
	 */
	@Override
	public void createAnswerDoc(Doc doc, Object[] prop, String originalFileName, SignBlock legacySigns)
			throws Exception {
		STATCreateConfirmAnswerDoc createAnswDoc = new STATCreateConfirmAnswerDoc(doc, prop, originalFileName, legacySigns);
		createAnswDoc.execute();
	}

}
