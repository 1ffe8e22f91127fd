/*
 * Exports a document's attachments to the folder in MNS.ExportInputDoc.Path when MNS.ExportDocAuto
 * is on, skipping documents of type MNS_MESSAGE or MNS_TEXTENCLOSURE. extractAttaches checks
 * configuration and hands each attachment to saveAttach. saveAttach filters out service files,
 * chooses the target name and writes the data through copyFileContent. extractAttachesOld first
 * exports documents linked by attachment file name, then the document itself.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;
import com.priretec.util.db.IResultSetIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.priretec.core.Log;

public class MNSAttachesExtractor
{

	boolean messageBoxShowed = false;
	
	/**
	 * For each attachment, looks up documents whose ExtendedDocAttributes.FileName equals the
	 * attachment name after getFileNameWithOneExt and exports their attachments. A failed query is
	 * logged and the loop moves on.
	 */
	public static void extractAttachesOld(Doc doc) 
	{
		if (!doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE") && !doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXTENCLOSURE"))
        {
        	@SuppressWarnings("unchecked")
        	List<DocAttach> attaches = doc.getContent().getAttachList();
        	
            for (DocAttach attach: attaches)
            {
            	
            	final String attachFileName = attach.getData().getTextParam(AttachParams.FileName);
            	final	DBMS db = Session.getCoreManager().getDBMS();
            	final String getMainDocByFileName_query = "SELECT DocID FROM ExtendedDocAttributes WHERE FileName=?";
		        			try
		                    {
		        				db.executeQuery(getMainDocByFileName_query, new IResultSetIterator()
                                {
                                public void setArguments(PreparedStatement stmt) throws SQLException
                                {
                                    stmt.setString(1, MNSUtils.getFileNameWithOneExt(attachFileName.trim()));
                                }
                                public void processResultSet(ResultSet rs) throws Exception
                                {
                                    while (rs.next())
                                    {
                		            	Doc doc = DocumentFactory.getInstance().getDocument(rs.getInt("DocID"));
                		            	extractAttaches(doc, false, null, null);
                                    }
                                }
                                });
		                    }
		        			catch (Exception ex) 
		        			{
		        				Log.error("Ошибка экспорта вложений",ex);
							}
        	}
           	// Runs after the linked documents, with isOldFormatNotMainDoc set so this document's
           	// own file names can get the _NO marker.
           	extractAttaches(doc, false, null, null, true);
        }
		
		return;
	}
	
	public static void extractAttaches(Doc doc, boolean withTrFile, String trSuffix, String trPostfix)
	{
		extractAttaches(doc, withTrFile, trSuffix, trPostfix, false);
	}
	
	public static void extractAttaches(Doc doc, boolean withTrFile, String trSuffix, String trPostfix, boolean isOldFormatNotMainDoc)
	{
		if (!doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE") && !doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXTENCLOSURE"))
        {
			// Export is off unless MNS.ExportDocAuto is set; a missing target folder is created,
			// and failure to read or create it is logged.
			if (!Session.getSession().getConfig().getProperty("MNS.ExportDocAuto", false))
				return;
			
			String pathToSave = Session.getSession().getConfig().getProperty("MNS.ExportInputDoc.Path");
						
			if (pathToSave == null || (!new File(pathToSave).canRead() && !new File(pathToSave).mkdirs()))
			{
				Log.error("Конфигурационный параметр MNS.ExportInputDoc.Path задан не верно");
				return;
			}
			
			@SuppressWarnings("unchecked")
			List<DocAttach> attaches = doc.getContent().getAttachList();
			for (DocAttach attach : attaches)
			{
				// Null suffix becomes "" and null postfix "XML", so getFileNameForTrFile always
				// sees a suffix here.
				saveAttach(attach, pathToSave, withTrFile, trSuffix==null?"":trSuffix, trPostfix==null?"XML":trPostfix, isOldFormatNotMainDoc);
			}
		}
    
	}
	
	/**
	 * Drops the last extension and appends the first free three-digit counter. For example
	 * "letter.eml" with null suffix and postfix "eml" gives "letter_000.eml", then
	 * "letter_001.eml" if that exists. With suffix "" and postfix "XML", "report.xml" gives
	 * "report_000_.XML".
	 */
	protected static String getFileNameForTrFile(String fpath, String _fname, String suffix, String postfix)
	{
		String fname = _fname;
		int index = fname.lastIndexOf('.');
		if (index >= 0)
			fname = fname.substring(0, index);
		
		int count = 0;
		while (true)
		{
			String newName;
			if (suffix != null)
				newName = fname + "_" + StringTools.padLeft(""+count, 3, '0') + "_" +suffix + "." + postfix;
			else
				newName = fname + "_" + StringTools.padLeft(""+count, 3, '0') + "." + postfix;
			
				if (!(new File(fpath, newName)).exists())
					return newName;
			
			count++;

		}
	}
		
	private static void saveAttach(DocAttach attach, String pathToSave, boolean withTrFile, String suffix, String postfix, boolean isOldFormatNotMainDoc)
	{
		String fileName = attach.getData().getTextParam(AttachParams.FileName);
		if (fileName.toLowerCase().endsWith(".info"))
			return;
		
		// This override runs before the TR_ test, so .EML attachments are always saved, under a
		// numbered name.
		if (fileName.toUpperCase().endsWith(".EML"))
		{
			withTrFile = true;
			suffix = null;
			postfix = "eml";
		}
		
		if (fileName.equalsIgnoreCase(ExchangeUtil.PACKAGE_DESCRIPTION_FILE_NAME) ||
				fileName.equalsIgnoreCase(ExchangeUtil.PACKAGE_DESCRIPTION_FILE_NAME_ORIGINAL))
		{
			return;
		}

		
		// Case-sensitive match anywhere in the name.
		if (fileName.indexOf("TR_")!=-1 && !withTrFile)
		{
			return;
		}
		
        if (pathToSave == null) return;
        
        try
        {        
        	if(attach != null)
            {        	  		
        		String fname = attach.getData().getTextParam(AttachParams.FileName); 
        		if (withTrFile)
        			fname = getFileNameForTrFile(pathToSave, fname, suffix, postfix);
        		
        		if (isOldFormatNotMainDoc)
				{
					// Only when getFileNameWithOneExt leaves the name unchanged, "_NO" goes before
					// the last extension: "doc.xml" becomes "doc_NO.xml".
					if (fname.equals(MNSUtils.getFileNameWithOneExt(fname)))
        			{
						int index = fname.lastIndexOf('.');
						if (index >= 0)
							fname = fname.substring(0, index) + "_NO" + fname.substring(index);
					}			
				}
        		
        		final String _name = fname;  
        		
        		File selectedFile = new File(pathToSave, _name);
        		if (!isInsideFolder(new File(pathToSave), selectedFile))
        		{
        			Log.error("Недопустимое имя файла вложения: " + _name);
        			return;
        		}
        		copyFileContent(attach, selectedFile);
            }
        	
        }
        catch (Exception ex) 
        {
			Log.error("Ошибка при сохранении вложения",ex);
		}
        
    }
	

	/**
	 * Canonical paths resolve "..", and the appended separator stops a sibling prefix matching.
	 * Folder "/out" gives base "/out/", so "/out/a.xml" passes while "/outside/a.xml" and
	 * "/out/../x" fail.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Copies from the external URI when one is set, otherwise streams stored data. A
	 * FileNotFoundException is only logged; other IOException or SQLException reach saveAttach,
	 * which logs them.
	 */
	private static void copyFileContent(DocAttach attach, File file) throws IOException, SQLException
	{
		try
		{
			if (attach.getData().getUriExternalData() != null)
			{
			    File external = new File(attach.getData().getUriExternalData());  
				CFile.copyFile(external, file);
			}
			else 
			{
				OutputStream os = new FileOutputStream(file);
				try
				{
					attach.getData().readData(os);
				}
				finally
				{
					os.close();
				}
			}
		}
		catch (FileNotFoundException ex) 
		{
			Log.error("Файл вложения не перезаписан: "+ ex.getLocalizedMessage(), ex);
		}
	}
}
