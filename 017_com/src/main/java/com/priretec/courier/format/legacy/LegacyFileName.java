/*
 * Builds the output file for a document inside a given directory, naming it from the file-name
 * pattern in the document type's legacy format info.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LegacyFormatInfo;
import com.priretec.courier.format.model.IDocFileName;

import java.io.File;

public class LegacyFileName implements IDocFileName {
	public File createFileName(File dir, Doc doc) throws Exception {
		DocType type = doc.getType();
		LegacyFormatInfo info = type.getLegacyFormatInfo();
		// A type without legacy format info cannot be named, so this fails before any pattern is
		// read.
		if (info == null) throw new Exception(
			"В типе документа отсутствуют данные о совместимом формате"
		);
			
		String fnamePattern = info.getFileNamePattern();
		// A null or empty pattern falls back to the date and time pattern, which FileNamePart
		// fills in.
		if (fnamePattern == null || fnamePattern.length() == 0) 
			fnamePattern = "%Date%.%ExtTime%";
		return new File(dir, FileNamePart.getFileName(fnamePattern, doc));
	}
}
