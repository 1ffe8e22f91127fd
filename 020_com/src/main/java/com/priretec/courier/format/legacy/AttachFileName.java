/*
 * Builds the export file path from the FileName parameter of the document's first attachment,
 * resolved inside the data directory. Any name whose canonical path falls outside that directory
 * is refused.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.model.IDocFileName;

import java.io.File;
import java.io.IOException;

public class AttachFileName implements IDocFileName {

	/**
	 * Имя файла экспорта -- это FileName первого вложения
	 */
	@Override
	public File createFileName(File dataDir, Doc doc) throws Exception {
		DocAttachContent docAttachCont = doc.getContent().getAttaches();
		DocAttach docAttach = docAttachCont.getAttach( 0 );
		String attachName = docAttach.getTextFromParam( "FileName" );
		File destFile = new File(dataDir, attachName);
		if (!isInside(dataDir, destFile)) {
			throw new Exception("Имя вложения указывает за пределы каталога: " + attachName);
		}

		return destFile ;

	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. A null directory means the current working directory.
	 */
	private static boolean isInside(File dir, File file) throws IOException {
		String base = (dir != null ? dir : new File("")).getCanonicalPath();
		// The trailing separator keeps a sibling such as /data2 from matching base /data. The
		// directory itself also fails, because its canonical path has no trailing separator.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
