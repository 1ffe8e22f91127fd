/*
 * Variant of the default report format for log replies. It adds a createAttach taking a
 * BufferedInputStream that copies the entry to a temp file, lets LogFileReader inspect that file,
 * and takes the attach type from the reader instead of from the caller. Replies are built by
 * STATCreateConfirmAnswerDocLog.
 */
package com.priretec.courier.format.legacy.stat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.stat.doctype.STATCreateConfirmAnswerDocLog;
import com.priretec.courier.util.LogFileReader;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class STATFileFormatPriretecReportLog extends
		STATFileFormatPriretecReportDefault {

	protected void createAttach(Doc doc, BufferedInputStream is,
			String fileName, String docAttachType) throws Exception {
		File attachFile = CFile.createTempFileName("stat_",
				new File(fileName).getName());

		FileOutputStream fos = new FileOutputStream(attachFile);
		try {
			pumpStreams(is, fos);
		} finally {
			fos.close();
		}

		// The reader parses the temp file written just above, so the copy must finish and be
		// closed first.
		LogFileReader logReader = new LogFileReader(attachFile);

		// When the reader's isResultTextresultText check is true, the same message is logged and
		// then thrown, so nothing is added to the document for this file.
		if (logReader.isResultTextresultText()) {
			Msg.logMessage(new StringBuilder(
					"ERROR не найдено решение органа статистики в файле: ")
					.append(fileName).toString());
			throw new Exception(new StringBuilder(
					"ERROR не найдено решение органа статистики в файле: ")
					.append(fileName).toString());
		}

		// The docAttachType argument is not used; the type comes from the parsed log file, and
		// unlike the base version no ReportName parameter is set.
		DocAttach docAttach = createDocAttach(attachFile, fileName, logReader
				.getAttachType());

		docAttach.getData().setTextParam("OriginalFileName",
				StatUtils.getOriginalFileName(fileName));
		docAttach.getData().setTextParam(AttachParams.FileName, fileName);

		DocAttachContent attaches = doc.getContent().getAttaches();

		attaches.addAttach(docAttach);
	}

	public void createAnswerDoc(Doc doc, Object[] prop, String originalFileName, SignBlock legacySigns)
			throws Exception {
		// The document, properties, original name and sign block are passed through unchanged.
		STATCreateConfirmAnswerDocLog createAnswDoc = new STATCreateConfirmAnswerDocLog(doc, prop, originalFileName, legacySigns);
		createAnswDoc.execute();
	}
}
