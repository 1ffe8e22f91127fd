/*
 * Opens an attachment of the current document for viewing. It finds the attachment whose data file
 * name matches the parameter's file name, ignoring case and skipping attachments of base type
 * "PFRNotSign". It copies that file to a read-only temp file named after the attachment's stored
 * file name, runs a batch launcher on the copy, and then deletes it. If no attachment matches,
 * nothing is copied or run.
 */
package ru.priretec.pens.view;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.AttachProcess;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.text.MessageFormat;

import ru.priretec.core.Files;

public class ViewProtocol extends AttachProcess
{
	/**
	 * {0} receives the temp file path; both batch files are taken from the working directory.
	 */
	public static final String ATTR_RUN_TXT = "\"" + System.getProperty("user.dir") + "\\cstart1.bat\" \"{0}\"";
	public static final String ATTR_RUN_OTHER = "\"" + System.getProperty("user.dir") + "\\cstart.bat\" \"{0}\"";
	
	public void execute() throws Exception 
	{
		File fileNameFrom = new File(parameter).getAbsoluteFile();
		File fileNameTo = null;
		
		Doc doc=((IDocActionAccess)acc).getCurrentDoc();
		// There is no break, so when several attachments match, the last one sets fileNameTo.
		for (DocAttach docAtt : doc.getContent().getAttaches())
		{
			if (docAtt.getAttachType().getBaseSystemName().equals("PFRNotSign")) 
			{
				continue;
			}

			File file = CommonUtils.getAttachDataFile(docAtt);
			if (file.getName().equalsIgnoreCase(fileNameFrom.getName()))
			{
				fileNameTo = Files.createTempFile(toCommandLineName(docAtt.getData().getTextParam(AttachParams.FileName)));
			}		
		}		
		
		if (fileNameTo == null)//не нашли
			return;
		
		CFile.copyFile(fileNameFrom, fileNameTo);
		fileNameTo.setReadOnly();
		
		String cmd = MessageFormat.format(ATTR_RUN_OTHER, fileNameTo.getAbsoluteFile().getPath());
		// A name ending in ".txt", in any case, gets the text launcher; all other names get the
		// generic one.
		if (fileNameTo.getName().toLowerCase().endsWith(".txt"))
			cmd = MessageFormat.format(ATTR_RUN_TXT, fileNameTo.getAbsoluteFile().getPath());
		Executor ex = new Executor(System.out, System.err);
		ex.exec(cmd);
		
		// Write access is restored first so that the read-only copy can be deleted.
		fileNameTo.setWritable(true);
		fileNameTo.delete();
	}
	
	/**
	 * Turns quotes, &, |, <, >, ^, %, !, CR and LF into underscores, since command lines treat
	 * these specially; "a&b.txt" becomes "a_b.txt". A null name is returned as null.
	 */
	private static String toCommandLineName(String name)
	{
		if (name == null)
			return null;
		return name.replaceAll("[\"&|<>^%!\\r\\n]", "_");
	}

}
