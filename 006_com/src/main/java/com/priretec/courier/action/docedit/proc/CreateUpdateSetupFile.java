/*
 * Builds a zip archive from the files in a per-organization folder, after BeanShell conditions
 * from the same configuration decide whether to go ahead. init reads the folder, the two name
 * patterns and the exclusion regex from XML attributes, and passes the element to a BshEvaluator.
 * invoke binds the document and evaluates the conditions. Unless the result is ignored, it packs
 * the regular files found directly in folderForCreate/SYSTEMNAME into an archive written to that
 * same folder.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;

/**
 * Формирование zip-архива обновления из установочных файлов папки организации
 */
public class CreateUpdateSetupFile extends AbstractEditProc {
	protected String folderForCreate;
	protected String patternDirNameFromZip;
	protected String patternZipFileName;
	protected Pattern patternExcludesFileName;
	protected BshEvaluator bshEvaluator = new BshEvaluator();

	public CreateUpdateSetupFile() {
		super("Формирование архива обновления с установочными файлами");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		folderForCreate = xnode.getAttribute("folderForCreate");
		// DOM getAttribute returns an empty string for an absent attribute, so a missing attribute
		// gives these fields an empty value.
		patternDirNameFromZip = (xnode.getAttribute("patternDirNameFromZip") == null) ? "" : xnode.getAttribute("patternDirNameFromZip");
		patternZipFileName = xnode.getAttribute("patternZipFileName");
		// The regex must match a whole file name to exclude that file. An empty pattern matches
		// only an empty name, so by default nothing is excluded.
		patternExcludesFileName = Pattern.compile((xnode.getAttribute("patternExcludesFileName") == null) ? "" : xnode.getAttribute("patternExcludesFileName"));
		try {
			bshEvaluator.init(xnode);
		} catch (BshEvaluator.InitException e) {
			// A configuration error is only logged, and the action keeps whatever conditions were
			// read before the failure.
			Msg.logStackTrace(e);
		}
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		try {
			bshEvaluator.setDocContent(dc);
		} catch (BshEvaluator.InitException e) {
			MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.", e);
			Msg.logStackTrace(e);
			return;
		}

		BshEvaluator.Result evaluate = bshEvaluator.evaluate();

		for (Exception ex : evaluate.getErrors()) {
			Msg.logStackTrace(ex);
		}

		// Only the ignore flag ends the action here. Evaluation errors are logged and the archive
		// is still built.
		if (evaluate.isIgnore()) {
			return;
		}

		String systemNameOrg = dc.getField("SYSTEMNAME").getValue();

		// The value is first used as a SimpleDateFormat pattern, so the placeholder must sit
		// inside quoted literal text to survive formatting. For example,
		// "'upd_{SYSTEMNAME}_'yyyyMMdd'.zip'" with SYSTEMNAME ORG1 gives upd_ORG1_, then eight
		// date digits, then .zip.
		String fullPatternZipFileName = (new SimpleDateFormat(patternZipFileName).format(new Date())).replace("{SYSTEMNAME}",
																											 dc.getField("SYSTEMNAME").getValue());
		String fullPatternDirNameFromZip = (new SimpleDateFormat(patternDirNameFromZip).format(new Date())).replace("{SYSTEMNAME}",
																													dc.getField("SYSTEMNAME").getValue());

		//  Папка с файлами для установки:
		final File folderWork = new File(folderForCreate, systemNameOrg);
		final byte[] buf = new byte[1024];

		File fileZip = new File(folderWork, fullPatternZipFileName);
		// mkdirs creates the whole path, including a directory named like the archive. The delete
		// below removes that empty leaf, or an older archive, and leaves the parent folders in
		// place.
		fileZip.mkdirs();

		if (fileZip.exists()) {
			fileZip.delete();
		}

		try {
			ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(fileZip));
			try {
				for (File fileToZip : folderWork.listFiles()) {
					// Only regular files directly in the folder are packed, and subfolders are not
					// entered. The archive being written is skipped so that it does not include
					// itself.
					if (fileToZip.isFile() && !fileToZip.equals(fileZip)) {

						if (patternExcludesFileName.matcher(fileToZip.getName()).matches()) {
							continue;
						}

						FileInputStream fInStream = new FileInputStream(fileToZip);
						try {
							ZipEntry zipEntry;
							// When a directory pattern is set, each entry is stored under that
							// formatted folder name inside the archive. Otherwise entries sit at
							// the archive root.
							if (patternDirNameFromZip != null && patternDirNameFromZip.length() > 0) {
								zipEntry = new ZipEntry(fullPatternDirNameFromZip + "/" + fileToZip.getName());
							} else {
								zipEntry = new ZipEntry(fileToZip.getName());
							}

							zipOut.putNextEntry(zipEntry);
							int len;
							while ((len = fInStream.read(buf)) > 0) {
								zipOut.write(buf, 0, len);
							}
						} finally {
							// The entry is closed before the input stream, so each file ends its
							// own entry even when a read fails.
							zipOut.closeEntry();
							fInStream.close();
						}
					}
				}
			} finally {
				zipOut.close();
			}
		} catch (FileNotFoundException e) {
			// Both kinds of failure are shown to the user over the editor's parent component.
			MsgBox.showErrorMessage(acc.getParentComponent(),
									"Ошибка создания установочного архива обновления: ", e);
		} catch (IOException e) {
			MsgBox.showErrorMessage(acc.getParentComponent(),
									"Ошибка создания установочного архива обновления: ", e);
		}

	}
}
