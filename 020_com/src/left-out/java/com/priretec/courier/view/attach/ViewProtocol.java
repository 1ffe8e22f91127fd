/*
 * Opens the current document's attachment in an external viewer. execute takes the document from
 * acc, copies the file at the inherited parameter path into a TMP folder under user.dir, runs a
 * batch script on the copy, and marks the copy for deletion. The extension is found from the names
 * of the document's attachments and kept in ext, which both renames the copy and picks the script.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.MsgBox;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;

public class  ViewProtocol extends AttachProcess {

	/**
	 * Both commands are built once, when the class loads, from user.dir with Windows separators;
	 * {0} is the quoted placeholder for the copy's absolute path.
	 */
	public static final String ATTR_RUN_DEFAULT = "\""+ System.getProperty("user.dir") + "\\" + "cstart1.bat\" \"{0}\"";
	public static final String ATTR_RUN_EXTENTION = "\""+ System.getProperty("user.dir") + "\\" + "cstart.bat\" \"{0}\"";

	/**
	 * beforeOpenAttach sets this and openAttach reads it, so beforeOpenAttach must run first; an
	 * empty string means no known type was found.
	 */
	String ext = "";

	public void execute() throws Exception {
		Doc doc = acc.getCurrentDoc();
		File file = beforeOpenAttach(doc);
		openAttach(file);
		// The copy is removed only when the JVM exits, not when the viewer closes.
		file.deleteOnExit();
	}

	/**
	 * Копирует файл вложения во временную папку TMP
	 */
	protected File beforeOpenAttach(Doc doc) throws Exception {
		ext = isBynaryFileName(doc);
		File file = new File(parameter);
		// Java evaluates arguments left to right, so the source is the original file; file is then
		// reassigned to the destination, and that copy is what is returned.
		CFile.copyFile(file,
				file = new File(System.getProperty("user.dir") + "\\TMP", getFileName(file, ext).getName()));
		return file;
	}

	/**
	 * @throws InterruptedException
	 */
	protected void openAttach(File file)
		throws InterruptedException
	{
		try{ 
			Executor ex = new Executor(System.out, System.err);
			String cmd = ATTR_RUN_DEFAULT;
			// If a known extension was found, cstart.bat is run; otherwise cstart1.bat is run.
			if (ext.length()>0) cmd = ATTR_RUN_EXTENTION;
			ex.exec(MessageFormat.format(cmd, new String[]{file.getAbsolutePath()}));
		}
		catch(IOException e1)
		{
			MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла", e1);
		}
	}

	/*
	 * Добавляет расширение к имени файла, если его нет
	 */
	protected File getFileName(File file, String ext) {
		if (!(ext.length()>0)) return file; 
		// For example, "report" with "pdf" becomes "report.pdf", while "Report.PDF" is kept as is;
		// the result holds only the name, without the parent folder.
		return ((file.getName().toLowerCase().endsWith("." + ext.toLowerCase()))?file:new File(file.getName() + "." + ext));
	}

	/*
	 * Определяет расширение по имени файла первого вложения с известным типом
	 */
	protected String isBynaryFileName(Doc doc) throws Exception {
		Iterator i = doc.getContent().getAttaches().iterator();
		while(i.hasNext())
		{
			// The loop returns on the first attachment whose lowercased FileName matches, so for
			// "a.txt" followed by "b.PDF" the result is "pdf".
			DocAttach docAtt = (DocAttach)i.next();
			String fileName = docAtt.getTextFromParam("FileName").toLowerCase(); 
			if (fileName.endsWith(".doc" )) return "doc";
			if (fileName.endsWith(".xls" ) || fileName.endsWith(".do" )) return "xls";
			if (fileName.endsWith(".rtf" )) return "rtf";
			if (fileName.endsWith(".xml" )) return "xml";
			if (fileName.endsWith(".pdf" )) return "pdf";
			if (fileName.endsWith(".html")|| fileName.endsWith(".htm" )) return "html";
		}
		return "";
	}

}
