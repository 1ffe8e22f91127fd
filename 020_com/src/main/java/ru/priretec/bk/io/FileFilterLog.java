/*
 * Accepts a file whose name has no dot, or whose text after the first dot equals the given
 * extension, ignoring case.
 */
package ru.priretec.bk.io;

import java.io.File;
import java.io.FileFilter;

/**
 * Фильтр файлов по расширению.
 */
public class FileFilterLog
	implements FileFilter {

	private String ext;
	
	public FileFilterLog(String _ext) {
		this.ext = _ext;
	}
	
	public boolean accept(File _fileName) {
		
		String fileName = _fileName.getName();
		
		int 	i = 0;
		boolean retValue = true;
		
		// Only the first dot counts, so with ext "log" the name "a.b.log" yields "b.log" and is
		// rejected.
		if (((i = fileName.indexOf(".")) >= 0) && !fileName.substring(i+1).equalsIgnoreCase(ext))
			retValue = false;
		
		return retValue;
	}
	
}
