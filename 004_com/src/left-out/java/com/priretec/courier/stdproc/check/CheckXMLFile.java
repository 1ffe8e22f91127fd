/*
 * Checks a document's attachments with the CheckPfrXML checker. For each attachment whose base
 * type is not PFRNotSign, checkDoc gets its data file, copies it to a temp file named by the
 * attachment's FileName parameter, passes the copy to checkFile and then deletes it. checkFile
 * takes the checker name, base directory and close flag from the default configuration, and any
 * exception it throws becomes a fail on the document.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import ru.priretec.core.Files;
import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.CheckPfrXML;

public class CheckXMLFile extends AbstractCheckProc {
	
	/**
	 * These three constants are keys into the default configuration, not the values themselves.
	 */
	private final String ATTR_DLL_FILE_NAME = "PFR.CheckXMLFileName";
	
	private final String ATTR_CLOSE_DLL = "PFR.CheckXMLCloseDLL";
	
	private final String ATTR_BASE_DIR = "PFR.CheckXMLBaseDir";

	public CheckXMLFile(String desc) {
		super(desc);
	}

	public CheckXMLFile() {
		this("Проверка информации с помощью CPSNXML.dll");
	}


	public void checkDoc(DocContent dc) throws ECheckFailed {
		File fileName = null;
		File to = null;
		    	    	
    	// Each attachment that is not PFRNotSign is copied and checked in turn.
    	for (Iterator it = dc.getAttachList().iterator(); it.hasNext() ; ) {
    		DocAttach da = (DocAttach)it.next();

	    	// Пропуск вложения PFRNotSign
    		if (da.getAttachType().getBaseSystemName().equals("PFRNotSign")) continue;
    		
    		try {
				fileName = CommonUtils.getAttachDataFile(da);
			} catch (Exception e) {
				throw new ECheckFailed(e);
			}
    		
			// The copy takes the attachment's own file name, not the name of its data file.
			to = Files.createTempFile(
	    			da.getData().getTextParam(
	    					AttachParams.FileName)); // временный файл
    		
	    	try {
	    		CFile.copyFile(fileName, to); // создаем копию
	    	}
			catch (IOException ex) {
				to.delete();
	    		fail(dc, fieldName, ex.getMessage());
	    	}
		
			try {
				// The returned CheckPFRXMLParam is not used here; only a thrown exception marks
				// the document as failed.
				checkFile(to);
			}
			catch (Exception ex) {
				fail(dc, fieldName, ex.getMessage());
			}
			finally {
				to.delete();
			}
    	}

	}
	
	protected CheckPFRXMLParam checkFile(File file) throws Exception {

    	// Проверка файла по шаблону
    	String dllFileName = 
    		ConfigProp.getDefaultConfig().getProperty(ATTR_DLL_FILE_NAME);
    	if (dllFileName == null) 
    		throw new Exception("Не указана переменная " + ATTR_DLL_FILE_NAME + " в файле courier.cfg!");
    	
    	String baseDir = 
    		ConfigProp.getDefaultConfig().getProperty(ATTR_BASE_DIR);
    	if (baseDir == null) 
    		throw new Exception("Не указана переменная " + ATTR_BASE_DIR + " в файле courier.cfg!");
    	
		// Passes true as the fallback for when the close-DLL key is absent.
		boolean closeDll = 
			ConfigProp.getDefaultConfig().getProperty(ATTR_CLOSE_DLL, true);

		CheckPFRXMLParam checkXMLParam = 
			CheckPfrXML.getInstance(dllFileName, baseDir, closeDll).check(file.getPath());
		
		return checkXMLParam;
	}

}
