/*
 * Opens a document attachment in an external viewer through a batch script in the working
 * directory. The file named by the inherited parameter is copied into the TMP folder under the
 * working directory. An extension found in the attachments' file names is added to the copy's
 * name, and that extension also selects the script. The copy is marked for deletion when the JVM
 * exits.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.MsgBox;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;

public class ViewFreeFormatDoc extends AttachProcess{
	
	/**
	 * {0} is filled with the quoted absolute path of the copy; cstart1.bat is used when no
	 * extension was found.
	 */
	public static final String ATTR_RUN_DEFAULT =  "\"" +System.getProperty("user.dir")+"\\"+"cstart1.bat\" \"{0}\"";
	public static final String ATTR_RUN_EXTENTION =  "\"" +System.getProperty("user.dir")+"\\"+"cstart.bat\" \"{0}\"";
	
	public String ext;
	
	public ViewFreeFormatDoc(){		
	}

	public void execute() throws Exception{
		Doc document = acc.getCurrentDoc();
		File copyedFile = beforeOpenAttach(document);
		openAttach(copyedFile);			
		// Deletion waits for JVM exit, so the viewer can still read the copy after exec returns.
		copyedFile.deleteOnExit();
	}

	protected  File beforeOpenAttach(Doc document) throws Exception{
		// ext must be set here because openAttach reads it to choose the script.
		this.ext = isBynaryFileName(document);	
		File file = new File(parameter);
		 // The first argument is evaluated before the reassignment, so the original is copied to
		 // TMP. For example, a parameter file named rep with ext "xls" is copied to TMP\rep.xls.
		 CFile.copyFile(file, file = new File(System.getProperty("user.dir")+"\\TMP", getFileName(file, this.ext).getName()));
		return file;
	}

	protected void openAttach(File file) 
		throws InterruptedException
	{	
		Executor exe;
		try {
			exe = new Executor(System.out, System.err);
			String arg = ATTR_RUN_DEFAULT;
			if(this.ext.length()>0){
				arg = ATTR_RUN_EXTENTION;
			}
			
			exe.exec(MessageFormat.format(arg, new String[]{file.getAbsolutePath()}));
		} catch (IOException ex1) {
			MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла",ex1);		
		}
	}
	
	protected File getFileName(File file, String extension){
			// The suffix check ignores case: with "xls", report.XLS is kept while report becomes
			// report.xls. The returned File holds only the name, without a directory.
			if(extension.length()>0 && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())){
				return new File(file.getName()+"."+extension);
			}
		
		return file;
	}

	// Returns the extension of the first attach with a known file type, or "" if there is none
	protected String isBynaryFileName(Doc document) throws Exception{
		for (final  Iterator iterator = document.getContent().getAttaches().iterator(); iterator.hasNext();) {
			final DocAttach docAtt = (DocAttach) iterator.next();
			String fileName = docAtt.getData().getTextParam(AttachParams.FileName);
			// This is a substring test checked in the order doc, xls, rtf, xml, pdf, html. So
			// a.docx gives "doc" and x.xml.pdf gives "xml"; an attachment with none of these is
			// skipped.
			if(fileName.indexOf(".doc")!=-1){
				return "doc";
			}else{
				if(fileName.indexOf(".xls")!=-1){
					return "xls";
				}else{
					if(fileName.indexOf(".rtf")!=-1){
						return "rtf";
					}else{
						if(fileName.indexOf(".xml")!=-1){
							return "xml";
						}else{
							if(fileName.indexOf(".pdf")!=-1){
								return "pdf";
							}else{
								if(fileName.indexOf(".html")!=-1){
									return "html";
								}								
							}							
						}
					}
				}
			}			
		}
		return "";
	}	
}
