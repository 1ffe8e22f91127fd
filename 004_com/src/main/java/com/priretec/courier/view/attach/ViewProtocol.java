/*
 * Copies an attachment into the working directory's TMP folder and starts an external batch script
 * with the copy's absolute path as its argument. A file extension may be appended to the copy's
 * name, chosen from the attachment's own suffix.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.MsgBox;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.IOException;

public class ViewProtocol extends AttachProcess {
	/**
	 * Each array holds the quoted script path and an empty slot at index 1, which openAttach fills
	 * with the file to open.
	 */
	public final static String[] ATTR_RUN_DEFAULT = { "\"" + System.getProperty("user.dir") + "\\" + "cstart.bat" + "\"", null };
	public final static String[] ATTR_RUN_EXTENTION = { "\"" + System.getProperty("user.dir") + "\\" + "cstart1.bat" + "\"", null };
	String ext = "";
	@Override
    public void execute() throws Exception {
    	
		File fileName = beforeOpenAttach();
    	openAttach(fileName);
		fileName.deleteOnExit();
    }
	protected File beforeOpenAttach()throws Exception {
		ext = isBynaryFileName(parameter);
    	
    	File sourceFile=new File(parameter);
        
//    	copy to tmp
		sourceFile.getParentFile().mkdirs();
		
		// Arguments are evaluated left to right, so the copy reads from the original file and
		// writes to the reassigned TMP file.
		CFile.copyFile(sourceFile, sourceFile=new File(System.getProperty("user.dir")+"\\TMP",getFileName(sourceFile, ext).getName()));
		return sourceFile;
    }
    protected void openAttach(File fileName) throws Exception {
        try {
            Executor ex=new Executor(System.out, System.err); 
         
            String[] ATTR_RUN = ATTR_RUN_DEFAULT; 
            // Only a ".txt" name maps to an empty extension, so only text files go to cstart1.bat.
            if(ViewProtocol.isBynaryFileName(this.parameter).equals("")) ATTR_RUN = ATTR_RUN_EXTENTION; 
            
            // ATTR_RUN refers to the shared static array, so each call overwrites its index 1 with
            // the latest path.
            ATTR_RUN[1] = fileName.getAbsolutePath();
            
             ex.exec(ATTR_RUN);
        } catch (IOException e) {
            MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла", e);
        }
    }
    /**
     * Appends ext when the name doesn't already end with it. "report.docx" with "doc" becomes
     * "report.docx.doc". The result keeps only the name, and callers use getName().
     */
    public static File getFileName(File file, String ext){
    	if (ext.length()>0)
    		if (!file.getName().toLowerCase().endsWith(ext.toLowerCase()))
    			file= new File(file.getName()+"."+ext);
    	return file;
    }
    /**
     * Matches the suffix case-insensitively. ".txt" gives an empty string, listed suffixes give a
     * short type name, and any other suffix gives "unknown".
     */
    public static String isBynaryFileName(String fileName){
    	
    	String ext="";
    	if (fileName.toLowerCase().endsWith(".txt")) ext="";
    	else if (fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".docx")) ext="doc";
    	else if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".do")|| fileName.toLowerCase().endsWith(".xlsx")) ext="xls";
    	else if (fileName.toLowerCase().endsWith(".rtf")) ext="rtf";
    	else if (fileName.toLowerCase().endsWith(".xml")) ext="xml";
    	else if (fileName.toLowerCase().endsWith(".pdf")) ext="pdf";
    	else if (fileName.toLowerCase().endsWith(".html") || fileName.toLowerCase().endsWith(".htm")  ) ext="html";
    	else if (fileName.toLowerCase().endsWith(".sst")) ext="sst";
    	else if (fileName.toLowerCase().endsWith(".tiff")) ext="tiff";
    	else if (fileName.toLowerCase().endsWith(".jpeg")) ext="jpeg";
    	else if (fileName.toLowerCase().endsWith(".jpg")) ext="jpg";
    	else if (fileName.toLowerCase().endsWith(".gif")) ext="gif";
    	else if (fileName.toLowerCase().endsWith(".odt")) ext="odt";
    	else if (fileName.toLowerCase().endsWith(".ods")) ext="ods";
    	else ext="unknown";
    	
    	return ext;
    }
}
