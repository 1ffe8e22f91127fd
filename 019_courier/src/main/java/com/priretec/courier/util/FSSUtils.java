/*
 * Static helpers for FSS work. They run a signature check on a single document, find an attachment
 * by its file name, build and attach attachments, and locate the Income folder. They also write
 * bytes to a temporary file, create dash-free UUIDs, and test a certificate subject for the FSS
 * OIDs. The helpers keep no state besides the isDebug flag. addAttach builds its attachment
 * through getDocAttach, and CheckCertFSS relies on checkCertOid.
 */
package com.priretec.courier.util;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.uuid.UUIDFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Работа с ФСС
 */
public class FSSUtils {
	
	private static final String QUERY_ATTACH_BY_FNAME = "SELECT Attach FROM AttachParams WHERE ValueData=? AND Name='FileName'";

	/**
	 * Read once when the class loads; any letter case of "true" turns it on, and a missing
	 * property means false.
	 */
	public static final boolean isDebug =
		ConfigFactory.getDefaultConfig().getProperty("FSS.Debug", "false")
            .equalsIgnoreCase("true");

	public static void checkDocSign(Doc doc) {
		// The single document is wrapped in a one-element list because the check task works on
		// lists.
		DocSignCheckTask check = new DocSignCheckTask(null);
		List<Doc> docList = new ArrayList<Doc>();
		docList.add(doc);
		check.checkDocList(new SessionKeyManager(), docList);
	}
	
	/**
	 * Returns the Attach column of rows whose FileName parameter equals the name, or -1 when none
	 * match. Example: matching rows 10 then 20 give 10 when ret is false and 20 when ret is true,
	 * because the loop then runs to the last row.
	 */
	public static int getDocIdFromAttachParamsByOriginalFileName(String originalFileName,boolean ret) throws SQLException {
		int docid = -1;
		
		DBMS db = DBMS.getSystemDBMS();
		// The connection lock is released in the outer finally block even if the query throws.
		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(QUERY_ATTACH_BY_FNAME);
			try {
				stmt.setString(1, originalFileName);
				ResultSet rs = stmt.executeQuery();
				try {
					while(rs.next()) {
						docid = rs.getInt(1);
						if(!ret) { // возвращаем только первую запись
							break;
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return docid;
	}
	
	/**
	 * добавление вложения
	 * @param doc
	 * @param attachFile
	 * @param removeSrc
	 * @param comment
	 * @param attachName
	 * @param attachType
	 * @return
	 * @throws Exception
	 */
	public static DocAttach addAttach(Doc doc, File attachFile, boolean removeSrc,
			String comment, String attachName, String attachType) throws Exception {

		DocAttach docAttach = getDocAttach(attachType);
		docAttach.setRemoveSource(removeSrc);
		docAttach.setDataFile(attachFile);
		// A null attachName or comment leaves that parameter unset.
		if (attachName != null)
			docAttach.getData().setTextParam(AttachParams.FileName, attachName);
		if (comment != null) {
			docAttach.getData().setTextParam(AttachParams.Comment, comment);
		}
		// When the content has no attachment list, a new one is created, and setAttachList is
		// called in both cases so the content holds the list with the new attachment.
		List<DocAttach> docAttachList = doc.getContent().getAttachList();
		if (docAttachList == null) {
			docAttachList = new ArrayList<DocAttach>(1);
		}
		docAttachList.add(docAttach);
		doc.getContent().setAttachList(docAttachList);
		return docAttach;
	}
	/**
	 * Формирование вложения по типу
	 * @param attachTypeSystemName
	 * @return
	 * @throws EUnknownAttachType
	 */
	public static DocAttach getDocAttach(String attachTypeSystemName) throws EUnknownAttachType {
		AttachType at = AttachBuilder.getInstance().findAttachType(attachTypeSystemName);
		return at.createAttach(at.createData());
	}
	/**
	 * Получение папки "Входящие"
	 * @return
	 * @throws SQLException
	 */
	public static Folder getIncomFolder() throws SQLException {
		// Resolves the Income folder type by system name and takes that subfolder of the current
		// organisation's root folder.
		return Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(
				Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(
						"Income"));
	}


	/**
	 * Формирование файла из массива байт
	 * @param data
	 * @return файл
	 * @throws IOException
	 */
	public static File getFileByByte(byte[] data) throws IOException {
		// With a null suffix Java names the file tmpfile…tmp in the default temporary directory;
		// the caller is responsible for deleting it.
		File attachFile = File.createTempFile("tmpfile", null);
		FileOutputStream fos = new FileOutputStream(attachFile);
		try {
			fos.write(data);
		} finally {
			// The stream is closed even when the write fails, and the exception still propagates.
			fos.close();
		}
		return attachFile;
	}
	/**
	 * Формирование UUID
	 */
	public static String getUUID() {
		// The 36-character dashed form becomes 32 hexadecimal characters.
		String uuid = UUIDFactory.getInstance().newRandomUUID().toString();
        uuid = uuid.replaceAll("-", "");
        return uuid;
	}
	/**
	 * проводит проверку сертификата на пригодность для отчетности в ФСС
	 * @param msCertificate
	 * @return true, если сертификат пригоден для отчетности
	 */
	public static boolean checkCertOid(MSCertificate msCertificate) {
		try {
            // Plain substring search on the subject DN text: both OID strings must appear, and any
            // exception counts as unsuitable.
            String sDN = msCertificate.getSubjectDN().toString();
            if(sDN.indexOf("1.2.643.3.141.1.1") >= 0 && sDN.indexOf("1.2.643.3.141.1.2") >= 0) 
            	return true;
			return false;
        } catch (Exception ex) {
            return false;
        }
	}

}
