/*
 * Batch operation that exports every MNS attachment of the selected documents to a temporary
 * folder and validates each one with FLite. Each attachment gets its own CheckFLite and its own
 * error file. A non-empty report clears the document's checked flag and adds a result, while an
 * empty one sets the flag. Cancelling returns the results gathered so far, and a success message
 * appears only when the run finishes with no results.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.exchange.check.CheckFLite;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class OperationCheckFLite extends DocListProcess {

	private static final String ATTR_DEFAULT_FILE_ERROR = "TMP";
	private static final String ATTR_CP_FILE_DEFAULT = "Windows-1251";
	private static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog/XML";
		
	public String tmp_dir;
	public String coding;
	public String xDescDir;
	
	public OperationCheckFLite() {	
	}


	public boolean execute(Doc doc) throws Exception {
		return true;
	}
	
	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		
		// The paths are fixed on every run: TMP under the working directory, Windows-1251 for the
		// error logs, and Nalog/XML relative to the working directory.
		tmp_dir = new File(System.getProperty("user.dir"), ATTR_DEFAULT_FILE_ERROR).getAbsolutePath();
		coding = ATTR_CP_FILE_DEFAULT;
		xDescDir = ATTR_DEFAULT_X_DESC_DIR;

		ArrayList<ProcessResult> results = new ArrayList<ProcessResult>(1);
	
		try {
			for (Doc doc : docList) {

				if (pi.isCancelled()) {
					return results;
				}
				
				if (!doc.isContainsAttaches()) {
					// Code 2 is the same value used for validation errors.
					results.add(new ProcessResult(doc, "Документ не содержит вложение", 2));
					continue;
				}
				
				for (DocAttach attach : doc.getContent().getAttachList()) {

					if (pi.isCancelled()) {
						return results;
					}
	
					if (!attach.getAttachType().getBaseSystemName().equals("MNS")) {
						continue;
					}

					String fileName = attach.getData().getTextParam("FileName");
					File file = new File(tmp_dir, fileName);
					// Rejects names that resolve outside TMP, such as "../a.xml", before anything
					// is written.
					if (!isInsideDir(new File(tmp_dir), file)) {
						throw new Exception("Недопустимое имя файла вложения: " + fileName);
					}
					attach.getData().exportToFile(file);

					File error_file = new File(tmp_dir, fileName + ".err");
					CheckFLite cfl = new CheckFLite();
					cfl.init(error_file, new File(xDescDir), coding);
					String error = cfl.check(file);
					// With several MNS attachments, each one sets the flag in turn, so the last
					// attachment checked decides its final value.
					if (error.trim().length() > 0) {
						doc.setChecked(false);
						results.add(new ProcessResult(doc, error, 2));
					} else {
						doc.setChecked(true);
					}
				}
			}
			
		} catch (Exception ex) {
			throw new Exception("Ошибка проверки:", ex);
		}
		
		// An empty document list also counts as success here.
		if (results.size() == 0) {
			JOptionPane.showMessageDialog(pi.getParentComponent(), "Проверка ФЛК прошла успешно!", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
		}
		
		return results;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling path like ".../TMPX/a" from matching the base
		// ".../TMP".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
