/*
 * Runs format checks on the "MNS" attachments of the given documents. Each such attachment is
 * exported to a TMP directory under the working directory, read back into memory, and passed to
 * the checker as XML or as the other format, depending on the file extension. An attachment with
 * errors yields a result for its document with one formatted line per error. An attachment without
 * errors marks the document checked. An information dialog appears only when the whole run
 * finishes with no results.
 */
package com.priretec.courier.process;

import NordaLia.mns.checker.MNSFileParserInternal;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.mns.formatchecker.MNSFormatError;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class OperationCheckByMNSXMLChecker extends DocListProcess {
	private static final String ATTR_DEFAULT_TMP_DIR = "TMP";

	private static final String ATTR_CP_FILE_DEFAULT = "Windows-1251";

	public static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog/XML";

	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {

		MNSFileParserInternal checker = null;
		// Paths are joined with a backslash separator.
		String tmpDir = new StringBuffer(System.getProperty("user.dir")).append("\\").append(ATTR_DEFAULT_TMP_DIR).toString();
		String xDesc = new StringBuffer(System.getProperty("user.dir")).append("\\").append(ATTR_DEFAULT_X_DESC_DIR).toString();

		ArrayList<ProcessResult> results = new ArrayList<ProcessResult>(1);

		xDesc = xDesc.replaceAll("\\\\", "/");

		try {
			// The parser gets the relative descriptor directory, so it resolves against the
			// process working directory.
			checker = new MNSFileParserInternal(ATTR_DEFAULT_X_DESC_DIR);
		} catch (Exception e) {
			throw new ECheckFailed("Ошибка при инициализации парсера", e);
		}

		try {
			for (Doc doc : docList) {
				for (DocAttach attach : doc.getContent().getAttachList()) {
					// Cancellation returns the results gathered so far and shows no dialog.
					if (pi.isCancelled())
						return results;
					if (!attach.getAttachType().getBaseSystemName().equals("MNS"))
						continue;
					String fileName = attach.getData().getTextParam("FileName");
					File file = new File(tmpDir, fileName);
					String basePath = new File(tmpDir).getCanonicalPath() + File.separator;
					// The canonical-path prefix test keeps the exported file inside the TMP
					// directory; a FileName that climbs out with ".." aborts the run.
					if (!file.getCanonicalPath().startsWith(basePath))
						throw new ECheckFailed("Недопустимое имя файла: " + fileName);
					attach.getData().exportToFile(file);
					MNSFormatError[] errors = null;
					try {
						if (file.getName().toLowerCase().endsWith(".xml")) {
							errors = checker.checkXMLFile(file.getName(), getFileAsByteArray(file));
						} else {
							errors = checker.checkMNSFile(getFileAsByteArray(file));
						}
					} catch (Exception ex) {
						throw new ECheckFailed("Ошибка при проверке", ex);
					}
					// A null array counts as clean, while an empty array still adds a result with
					// empty text. The checked flag is set per clean attachment, so a document with
					// one clean and one failing attachment is both marked and reported.
					if (errors != null) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < errors.length; i++) {
							sb = sb.append(prepareMessage(errors[i])).append("\n\r");
						}
						results.add(new ProcessResult(doc, sb.toString()));
					} else
						doc.setChecked(true);
				}
			}
		} catch (Exception ex) {
			// Any failure in the loop, including the file-name and checker errors above, is
			// rewrapped in a plain Exception, so callers see ECheckFailed only as the cause.
			throw new Exception("Ошибка проверки:", ex);
		}

		if (results.isEmpty()) {
			JOptionPane.showMessageDialog(pi.getParentComponent(), "Проверка ФЛК прошла успешно!", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
		}
		return results;
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		return true;
	}

	public String prepareMessage(MNSFormatError errorMessage) {
		StringBuffer sb = new StringBuffer();
		sb = sb.append(Integer.toString(errorMessage.getErrorLine())).append(":");
		sb = sb.append(Integer.toString(errorMessage.getErrorCol())).append(" ");
		sb = sb.append(errorMessage.getErrorCode()).append(" ");
		sb = sb.append(errorMessage.getRequisite()).append(" ");
		sb = sb.append(errorMessage.getErrorDesc());
		return sb.toString();
	}

	/**
	 * Reads the whole file into a byte array in 512-byte chunks until read returns no more data; a
	 * file longer than Integer.MAX_VALUE bytes is rejected before reading.
	 */
	public byte[] getFileAsByteArray(File file) throws Exception {

		FileInputStream fis = new FileInputStream(file);
		long length = file.length();
		if (length > Integer.MAX_VALUE)
			throw new Exception("Размер файла привышает 2 гигабайта");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[512];
		int readBytes;
		try {
			while ((readBytes = fis.read(buff)) > 0) {
				baos.write(buff, 0, readBytes);
			}
			return baos.toByteArray();
		} finally {
			fis.close();
			baos.close();
		}
	}
}
