/*
 * Runs each document attachment through the MNSXMLChecker parser, which is loaded with
 * descriptions from the "Nalog/XML" directory. Attachments whose names start with "TR" in any case
 * are skipped. Any other attachment is exported into a TMP folder under the working directory, and
 * the export is refused if the resolved path falls outside that folder. Names ending in ".xml" go
 * to checkXMLFile, and all others go to checkMNSFile. A non-null error array fails the document
 * and ends the check, and a null array stops the loop, so at most one attachment is ever parsed.
 */
package com.priretec.courier.stdproc.check;

import NordaLia.mns.checker.MNSFileParserInternal;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.mns.formatchecker.MNSFormatError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * 
 * Проверка с помощью программы MNSXMLChecker 
 *
 */

public class CheckMNSXMLChecker  extends AbstractCheckProc{

	private static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog/XML";
	
	public CheckMNSXMLChecker() {
		super("Проверка с помощью программы MNSXMLChecker");
	}

	public void checkDoc(DocContent doc) throws ECheckFailed {
		
		String desc_dir =ATTR_DEFAULT_X_DESC_DIR;
		File tax_report;

		if (desc_dir != null)
			desc_dir = desc_dir.replaceAll("\\\\", "/");


		MNSFileParserInternal checker;
		try {
			// Parser construction errors of any kind become ECheckFailed, so no attachment is
			// touched when the description directory cannot be loaded.
			checker = new MNSFileParserInternal(desc_dir);
		}
		catch (Exception e) {
			throw new ECheckFailed("Ошибка при инициализации парсера", e);
		}

		for (DocAttach da : doc.getAttaches()) {
			String fileName = da.getData().getTextParam(AttachParams.FileName);

			if (fileName.toUpperCase().startsWith("TR"))
				continue;
			
			// The path is built with backslashes as "<user.dir>\TMP\<fileName>", and tmpDir is
			// captured before the name is appended.
			StringBuffer filePath = new StringBuffer(System.getProperty("user.dir"));
	   		 filePath = filePath.append("\\").append("TMP\\");
			File tmpDir = new File(filePath.toString());
			filePath = filePath.append(fileName);
			
			try {
				tax_report = new File(filePath.toString());
				// The canonical comparison rejects names that climb out of TMP, such as
				// "..\a.xml", before anything is written to disk.
				if (!isInsideFolder(tmpDir, tax_report)) {
					throw new ECheckFailed("Недопустимое имя файла вложения: " + fileName);
				}
				 da.getData().exportToFile(tax_report);
			}
			catch (IOException ex) {
				throw new ECheckFailed("Ошибка при получении файла вложения",ex);
			} catch (SQLException ex) {
				throw new ECheckFailed("Ошибка при получении файла вложения",ex);
			}

			// This tests only the last component of the exported path, which differs from fileName
			// when the name contains separators.
			if (tax_report.getName().toLowerCase().startsWith("tr"))
				continue;

			MNSFormatError[] errors;
			try {
				if (tax_report.getName().toLowerCase().endsWith(".xml")) {
					errors = checker.checkXMLFile(tax_report.getName(), getFileAsByteArray(tax_report));
				} else {
					errors = checker.checkMNSFile(getFileAsByteArray(tax_report));
				}
					
			}
			catch (Exception ex) {
				throw new ECheckFailed("Ошибка при проверке", ex);
			}


			// Null means the file passed. Any non-null array fails the document, even an empty
			// one, whose message is then an empty string.
			if (errors!=null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < errors.length; i++) {
					// Messages are separated by "\n\r".
					sb = sb.append(prepareMessage(errors[i])).append("\n\r");
				}

				fail(doc, sb.toString());
				return;
			}
				// Reached only after a clean result, so the first non-"TR" attachment decides the
				// outcome.
				break;
		}
	}
	
	/**
	 * Canonical paths resolve "." and "..". The character after the folder prefix must be a
	 * separator, so with folder "C:\app\TMP" the file "C:\app\TMPX\a" is rejected and
	 * "C:\app\TMP\a" is accepted. A folder path that already ends in a separator, as a root does,
	 * needs no such check.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!path.startsWith(folderPath) || path.length() <= folderPath.length()) {
			return false;
		}
		return folderPath.endsWith("\\") || folderPath.endsWith("/")
				|| path.charAt(folderPath.length()) == File.separatorChar;
	}
	
	/**
	 * Formats one error as "line:col code requisite description", for example "3:7 " followed by
	 * the code, requisite and description separated by single spaces.
	 */
	public String prepareMessage(MNSFormatError errorMessage){
		StringBuffer sb = new StringBuffer();
		
		sb = sb.append(Integer.toString(errorMessage.getErrorLine())).append(":");
		sb = sb.append(Integer.toString(errorMessage.getErrorCol())).append(" ");		
		sb = sb.append(errorMessage.getErrorCode()).append(" ");
		sb = sb.append(errorMessage.getRequisite()).append(" ");
		sb = sb.append(errorMessage.getErrorDesc());
		
		return sb.toString();

	}
	
	
	  /**
	   * Reads the whole file into memory in 512-byte chunks and rejects files longer than
	   * Integer.MAX_VALUE bytes, because a byte array cannot hold more.
	   */
	  public byte[] getFileAsByteArray(File file) throws Exception {
	      
	      FileInputStream fis= new FileInputStream(file);

	      long length = file.length();
	        
	        if (length > Integer.MAX_VALUE) {
	        	throw new Exception("Размер файла привышает 2 гигабайта");
	        }    	  
	      

	      ByteArrayOutputStream baos = new ByteArrayOutputStream( );
	      byte[] buff = new byte[512];
	      try{
	        int readBytes;
	        // read returns -1 at end of stream, and the loop also stops on a zero-byte read.
	        while ( (readBytes = fis.read( buff )) > 0 ) {
	          baos.write( buff, 0, readBytes );
	        }
	        return baos.toByteArray( );
	      }finally{
	        fis.close( );
	        baos.close( );
	      }
	    }

}
