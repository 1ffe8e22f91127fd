/*
 * Copies a matching attachment into TMP, marks the copy read-only, opens it through a batch script
 * and then deletes the copy.
 */
package ru.priretec.pens.view;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.process.AttachProcess;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;

/**
 * Opens a temporary copy of a document attachment in an external viewer.
 */
public class ViewProtocol extends AttachProcess
{
	/**
	 * Both the script path and the {0} argument are quoted so that paths with spaces work. The
	 * script path uses a backslash separator.
	 */
	public static final String ATTR_RUN_TXT = '\"' + System.getProperty("user.dir") + '\\' + "cstart1.bat\" \"{0}\"";
	public static final String ATTR_RUN_OTHER = '\"' + System.getProperty("user.dir") + '\\' + "cstart.bat\" \"{0}\"";

	public void execute() throws Exception
	{
		File fileNameFrom = new File(parameter).getAbsoluteFile();
		File fileNameTo = null;
		Doc doc = acc.getCurrentDoc();
		// Attachment names are compared case-insensitively, and a later match overrides an earlier
		// one.
		for (Iterator it = doc.getContent().getAttaches().iterator(); it.hasNext();){
			DocAttach docAtt = (DocAttach)it.next();
			if (docAtt instanceof PFRNotSignAttach) continue;
			File file = docAtt.getDataFile();
			if (file.getName().equalsIgnoreCase(fileNameFrom.getName())){
				File target = new File("TMP", (String)docAtt.getParam(AttachParam.getParam("FileName")));
				// This rejects FileName values that resolve outside TMP, for example through `..`
				// segments.
				if (isInsideDir(new File("TMP"), target)) fileNameTo = target;
			}
		}
		if (fileNameTo == null) return;
		CFile.copyFile(fileNameFrom, fileNameTo);
		fileNameTo.setReadOnly();
		String cmd = MessageFormat.format(ATTR_RUN_OTHER,
				new String [] { fileNameTo.getAbsoluteFile().getPath() });
		if (fileNameTo.getName().toLowerCase().endsWith(".txt"))
			cmd = MessageFormat.format(ATTR_RUN_TXT,
					new String [] { fileNameTo.getAbsoluteFile().getPath() });
		Executor ex = new Executor(System.out, System.err);
		ex.exec(cmd);
		// The copy was made read-only, so it is made writable again before it is deleted.
		fileNameTo.setWritable(true);
		fileNameTo.delete();
	}

	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that `TMP2/x` does not count as inside `TMP`. The directory
		// TMP itself also fails the test.
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}
}
