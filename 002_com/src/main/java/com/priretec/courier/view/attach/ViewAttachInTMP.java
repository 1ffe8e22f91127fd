/*
 * Opens a document attachment in an external viewer through a batch file and, once the viewer
 * exits, saves the document with a new modification date if the file's contents changed. execute
 * runs beforeOpenAttach, openAttach and afterOpenAttach in that order. The first step stores the
 * detected extension and a CRC32 of the file in the fields that the later steps read. Signed
 * documents are viewed from a copy in the TMP folder under the working directory, and that copy is
 * marked for deletion on exit.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocTypeDirection;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.AttachProcess;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.CFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.JOptionPane;

/**
 * Class that opens an attachment file; signed documents are opened from a copy in the TMP directory
 */
public class ViewAttachInTMP extends AttachProcess
{

	/**
	 * Extension without the dot, set in beforeOpenAttach; empty selects cstart1.bat in openAttach,
	 * non-empty selects cstart.bat.
	 */
	String ext = "";
	/**
	 * CRC32 of the attachment taken before viewing, compared in afterOpenAttach.
	 */
	long hash = 0;
	
	public void execute() throws Exception
	{
		final Doc doc = getDoc();

		final File file = beforeOpenAttach(doc);

		openAttach(file);

		afterOpenAttach(file, doc);
	
	}
	
	
	protected Doc getDoc()
	{
		return acc.getCurrentDoc();
	}

	protected File beforeOpenAttach(Doc doc) throws Exception
	{
		File file = new File(parameter);
		
		// 2 when the document belongs to the session's current organisation, otherwise 1; passed
		// to the old-format property lookup.
		int inputOutput;
		if (doc.getOrg().equals(Session.getSession().getCurrentOrg()))
			inputOutput = 2;
		else
			inputOutput = 1;
		
		Object obj[] = MNSDocumentPropertyOldFormat.getPropertyByDoc(doc, inputOutput);

		// The document-based search is used only when the old exchange format is on and a property
		// entry exists for this document; otherwise the extension comes from the file's own name.
		if (ExchangeUtil.isOldFormat() && obj != null && obj.length > 0) ext = isBynaryFileName(doc, false);
		else ext = isBynaryFileName(file);
		
		hash = getHashForFile(file);
		
		//Вносим необходимые изменения, чтобы можно было открывать файлы подписанные ЭЦП
		String typeDocType = doc.getType().getProperty("type", "");
		// Если документ подписан ЭЦП
		if (doc.isSigned())
		{
			// The copy is named by getFileName, so "data" with ext "doc" becomes TMP\data.doc;
			// file now refers to the copy, which is what gets opened and later marked for
			// deletion.
			CFile.copyFile(file, file = new File(System.getProperty("user.dir") + "\\TMP", getFileName(file, ext).getName()));
			if (typeDocType.equalsIgnoreCase(DocTypeDirection.Output.name()) || typeDocType.equalsIgnoreCase(DocTypeDirection.InputOutput.name()))
				JOptionPane.showMessageDialog(acc.getParentComponent(), "Документ подписан ЭЦП! Все внесенные изменения не будут сохранены!", "Сообщение", JOptionPane.INFORMATION_MESSAGE);				
		}
		
		return file;
	}
	
	protected File getFileName(File file, String ext)
	{
		// Names containing "cer" or ending in "info" are never given an extension.
		if (file.getName().indexOf("cer") > -1 || file.getName().toLowerCase().endsWith("info"))
			return file;
		if(ext.length() > 0 && !file.getName().toLowerCase().endsWith("." + ext.toLowerCase()))
			return new File(file.getName()+"."+ext);
		
		return file;
	}
	
	// второй элемент (путь к файлу) заполняется при открытии
	public static final String[] ATTR_RUN_DEFAULT = new String[] {"\"" + System.getProperty("user.dir") + "\\" +"cstart1.bat" + "\"", null};
	public static final String[] ATTR_RUN_EXTENTION = new String[] {"\"" + System.getProperty("user.dir") + "\\" +"cstart.bat" + "\"", null};
	
	protected void openAttach(File file) throws InterruptedException
	{
		java.lang.Runtime rt = java.lang.Runtime.getRuntime();
		String[] cmd = ATTR_RUN_DEFAULT;
		if(ext.length() > 0)
			cmd = ATTR_RUN_EXTENTION;
		// The path is written into the shared static array, so each call replaces the path left by
		// the previous one.
		cmd[1] = file.getAbsolutePath();
		try {
	        // Waits for the viewer process to exit.
	        rt.exec(cmd).waitFor();
	      } catch (IOException e) {
	    	  CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e, true);	      
		  }
	}

	protected void afterOpenAttach(File file, Doc doc) throws Exception
	{
		// Rehashes the path held in parameter, not the TMP copy.
		File curFile = new File(parameter);
		long newHash = getHashForFile(curFile);
		if (hash != newHash) // файл изменён - обновляем дату последнего изменения документа
		{
			doc.setLastModifyDate(new Date());	
			DocumentFactory.getInstance().saveDocument(doc);
		}

		 // Only a signed document has a TMP copy, so only that file is scheduled for deletion.
		 if (doc.isSigned())
    		file.deleteOnExit();
	}
	
	/**
	 * Reads the whole file in 512-byte chunks just so the CheckedInputStream feeds every byte into
	 * the CRC32.
	 */
	protected long getHashForFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        CRC32 crc = new CRC32();
        try {
            CheckedInputStream cis = new CheckedInputStream(fis, crc);
            try {
                byte[] buffer = new byte[512];
                while (cis.read(buffer) != -1) {}
                return cis.getChecksum().getValue();
            }
            finally {cis.close();}
        }
        finally {fis.close();}
    }
	
	/**
	 * With recurs false, description documents give "" and other types except text enclosure, text
	 * and message use the first attachment whose type base is "MNS". Links are then searched: a
	 * linked message or text document is searched again with recurs true, which skips its own
	 * attachments. A linked description document supplies its first attachment whose name contains
	 * ".desc".
	 */
	protected String isBynaryFileName(Doc doc, boolean recurs) throws Exception{
		if(!recurs){
			if(doc.getType().getSystemName().equalsIgnoreCase("DESCRIPTION_DOC") || doc.getType().getSystemName().equalsIgnoreCase("MNS_DESCRIPTION_DOC"))
				return "";
			if(!doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXTENCLOSURE") 
				  && !doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXT")
				  && !doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE"))
				for(DocAttach docAtt : doc.getContent().getAttaches()) {
					if(!docAtt.getAttachType().getBaseSystemName().equals("MNS"))
						continue;
					String fileName = docAtt.getData().getTextParam(AttachParams.FileName);
					return isBynaryFileName(new File(fileName));
				}
		}
		for(Iterator iterator = doc.getContent().getLinkList().iterator(); iterator.hasNext();) {
			Link link = (Link) iterator.next();
			if(link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if(linkDoc == null)
				continue;
			String linkDocType = linkDoc.getType().getSystemName();
			if(linkDocType.equalsIgnoreCase("MNS_MESSAGE") || linkDocType.equalsIgnoreCase("MNS_TEXT"))
				return isBynaryFileName(linkDoc, true);
			if(!linkDocType.equalsIgnoreCase("DESCRIPTION_DOC") && !linkDocType.equalsIgnoreCase("MNS_DESCRIPTION_DOC"))
				continue;
			for(DocAttach docAtt : linkDoc.getContent().getAttaches()) {
				String fileName = docAtt.getData().getTextParam(AttachParams.FileName);
				if(fileName.toLowerCase().lastIndexOf(".desc") > -1){
					File file = MNSUtils.getAttachDataFile(docAtt);
					try{
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						try{
							// The first line of the .desc data, lowercased, names the real file
							// whose suffix decides the extension.
							String buff = br.readLine().toLowerCase();
							return isBynaryFileName(new File(buff));
						}finally{
							br.close();
						}
					}finally{
						// The data file is deleted after reading, even when reading fails.
						file.delete();
					}
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Maps a fixed set of suffixes to an extension regardless of case, so "Scan.TIF" gives "tif";
	 * any other name gives "".
	 */
	protected String isBynaryFileName(File file) throws Exception{
		String fileName = file.getName().toLowerCase();
		if(fileName.toLowerCase().endsWith(".doc"))
			return "doc";
		if(fileName.toLowerCase().endsWith(".xls"))
			return "xls";
		if(fileName.toLowerCase().endsWith(".rtf"))
			return "rtf";
		if(fileName.toLowerCase().endsWith(".xml"))
			return "xml";
		if(fileName.toLowerCase().endsWith(".pdf"))
			return "pdf";
		if(fileName.toLowerCase().endsWith(".html"))
			return "html";
		if(fileName.toLowerCase().endsWith(".jpg"))
			return "jpg";
		if(fileName.toLowerCase().endsWith(".tiff"))
			return "tiff";
		if(fileName.toLowerCase().endsWith(".tif"))
			return "tif";
		if(fileName.toLowerCase().endsWith(".eml"))
			return "eml";
		return "";
	}

}
