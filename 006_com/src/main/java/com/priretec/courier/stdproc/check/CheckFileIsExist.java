/*
 * Fails the check for the field named by fieldName when it holds no path or a path that does not
 * exist on the local file system.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;

/**
 * Проверяет наличие файла, путь к которому указан в поле fieldName
 */
public class CheckFileIsExist extends AbstractCheckProc {
	public CheckFileIsExist() {
		super("Проверка существования выбранного файла");
	}

	@Override
	public void checkDoc(DocContent dc) throws ECheckFailed {
		String path = dc.getField(fieldName).getValue();
		// exists is true for directories too, so a folder path passes.
		if (path == null || !new File(path).exists()) {
			fail(dc, fieldName);
		}
	}
}
