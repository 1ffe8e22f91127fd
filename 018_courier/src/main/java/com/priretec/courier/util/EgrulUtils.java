/*
 * Shared EGRUL helpers: state ids and type names for the request and response processors, outgoing
 * file naming, parsing of received names, signature checking, temp files and certificate OID
 * lookup. Outgoing names take the form type_INN_KPP_UID_yyyyMMdd_UUID. The getters below parse
 * that same six-part layout back.
 */
package com.priretec.courier.util;

import com.priretec.courier.action.multiaction.DocSignCheckTaskEGRUL;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.uuid.UUIDFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.InvalidNameException;

public class EgrulUtils {

    /**
     * Read once when the class loads; only the value true, in any letter case, turns it on.
     */
    public static final boolean isDebug = ConfigFactory.getDefaultConfig()
            .getProperty("EGRUL.Debug", "false").equalsIgnoreCase("true");

    public static final SimpleDateFormat JE_DATE_TIME = new SimpleDateFormat(
            "yyyyMMdd");
    /**
     * createZipName sets this to the last name it produced, and every caller in the process shares
     * it.
     */
    public static String mainFileName;
    
	public static final int STATE_IS_ANSWER_RECEIVED = 4009;
	public static final int STATE_IS_REJECTED = 6;
	public final static int STATE_ERROR = 6006;
	
	public static final String docTypeEGRUL = "EGRUL";
	public static final String docTypeEGRIP = "EGRIP";
	
	public static final String fileNameField = "FileName";



    /** OID ИНН ЮЛ */
    public static final String INNOID = "OID.1.2.643.3.131.1.1";

    public static File createZipName(File dir, Doc doc) throws Exception {
        File result = new File(dir, getUUIDFileName(doc));
        mainFileName = result.getName();
        return result;
    }

    public static String getUUIDFileName(Doc doc) throws Exception {

        // The random UUID without dashes is the last name part and keeps two names made on the
        // same day distinct.
        String uuid = UUIDFactory.getInstance().newRandomUUID().toString()
                .replaceAll("-", "");
		// For the EGRUL_Abonent organisation the parts come from the document's FileName field.
		// That field must then hold at least six underscore-separated tokens, or the getters throw
		// NoSuchElementException.
		if (Session.getSession().getCurrentOrg().getSystemName()
				.equals("EGRUL_Abonent")) {
			// "EGRUL_ИНН_КПП_Уникальный ключ_Дата
			// сервера_UUID"
			String fileName = doc.getContent()
					.getField(fileNameField).getValue();
			return new StringBuffer(doc.getType().getSystemName())
					.append("_")
					.append(getInnFromFileName(fileName))
					.append("_")
					.append(getKppFromFileName(fileName))
					.append("_")
					.append(getUidFromFileName(fileName))
					.append("_")
					.append(JE_DATE_TIME.format(new java.util.Date()))
					.append("_").append(uuid).toString();
		}

		String inn="";
		String kpp="";
		String uid="";
		
		DBMS db = Session.getCommonManager().getDBMS();
		
		String query = "SELECT * FROM EGRUL_ORG_PROPERTY";
		
		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;

		try {
			rs = stmt.executeQuery();
			// Only the first row is used. With no row the three parts stay empty and the name gets
			// adjacent underscores, which StringTokenizer later reads as a single separator.
			if (rs.next()) {
				inn = rs.getString("INN");
				kpp = rs.getString("KPP");
				uid = rs.getString("UID");
			}
		}
		finally {
			if (rs!= null){
				rs.close();
			}
			stmt.close();
		}

		return new StringBuffer(doc.getType().getSystemName())
				.append("_")
				.append(inn)
				.append("_")
				.append(kpp)
				.append("_")
				.append(uid)
				.append("_")
				.append(JE_DATE_TIME.format(new java.util.Date()))
				.append("_").append(uuid).toString();

    }
    
	/**
	 * Token order is type, INN, KPP, UID, date, UUID, so EGRIP_123_456_U1_D_X gives INN 123. Each
	 * getter reads all six tokens, so a shorter name throws NoSuchElementException while extra
	 * tokens are ignored.
	 */
	public static String getInnFromFileName(String fileName) {
		StringTokenizer token = new StringTokenizer(fileName, "_");

		token.nextToken();
		String inn = token.nextToken();
		token.nextToken();
		token.nextToken();
		token.nextToken();
		token.nextToken();
		return inn;
	}

	public static String getKppFromFileName(String fileName) {
		StringTokenizer token = new StringTokenizer(fileName, "_");

		token.nextToken();
		token.nextToken();
		String kpp = token.nextToken();
		token.nextToken();
		token.nextToken();
		token.nextToken();
		return kpp;
	}

	public static String getUidFromFileName(String fileName) {
		StringTokenizer token = new StringTokenizer(fileName, "_");

		token.nextToken();
		token.nextToken();
		token.nextToken();
		String uid = token.nextToken();
		token.nextToken();
		token.nextToken();
		return uid;
	}


	public static void checkDocSign(Doc doc) {
		Msg.logMessage("\n Start DocSignCheck ...");
		DocSignCheckTaskEGRUL check = new DocSignCheckTaskEGRUL();
		List<Doc> docList = new ArrayList<Doc>();
		docList.add(doc);
		check.checkDocList(new SessionKeyManager(), docList);
		Msg.logMessage("\n DocSignCheck done!");
	}
	public static File getFileByByte(byte [] data) throws IOException{
		// With a null suffix the temp file ends in .tmp. It is not deleted here, so the caller
		// owns the file.
		File file =File.createTempFile("tmpfile", null);
		
		FileOutputStream fos = new FileOutputStream(file);
		try {
		 fos.write(data);
		} finally {
			fos.close();
		}
		return file;
	}


	/**
	 * Возвращает значение из поля СubjectDN сертификата
	 */
	public static String getOIDFromCertSubjectDN(X509Certificate x509Certificate, String oid) {		
		// A null certificate, or a subject name that cannot be parsed, yields null; parse errors
		// are logged rather than thrown.
		if(x509Certificate==null) return null;
		try {			
			String certDistinguishedName = x509Certificate.getSubjectDN().getName();
			X509DNReader dnReader = new X509DNReader();
			return dnReader.getDNValue(certDistinguishedName, oid);
		} catch (InvalidNameException e) {
			Msg.logMessage("Ошибка получения OID " + oid + " из сертификата: " + e.getMessage());
			return null;
		}
	}

}
