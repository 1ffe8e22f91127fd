package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Message;

/**
 * Документы и имена файлов прежнего формата обмена с налоговым органом: принятые файлы и X-Message-ID их
 * писем (таблица MNSReceiveFiles), документы по именам файлов (ExtendedDocAttributes), письма без вложений.
 */
public class OldFormatUtils {

	private OldFormatUtils() {
	}

	/**
	 * Имя файла документа свободного формата: первая буква - вид содержимого (prefix), затем новый
	 * идентификатор.
	 */
	public static String getFileNameForFreeFormatDoc(String prefix, Doc doc) {
		return prefix + MNSUUIDFactory.getID();
	}

	/**
	 * Документ с описанием отправляемого файла (DESCRIPTION_DOC): исходное имя файла и его имя в
	 * письме.
	 */
	public static Doc createDescDoc(String originalFileName, String attachFileName) throws Exception {
		Doc doc = DocumentFactory.getInstance().createDocument("DESCRIPTION_DOC", true);
		doc.setName(originalFileName + " (" + attachFileName + ")");
		return doc;
	}

	/**
	 * Запоминает видимое имя файла документа (ExtendedDocAttributes.FILENAME).
	 */
	public static void setExtendedDocAttributes(DocContent content, String fileName) throws Exception {
		Doc ownedDoc = content.getOwnedDoc();
		DocumentFactory.getInstance().saveDocument(ownedDoc);
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", fileName);
		DocAttributesManager.getInstance().setParameters(ownedDoc.getDBID(), params);
	}

	/**
	 * Код документа для заголовка X-TAX-Type: первая часть имени файла до "_" ("NO_PRIB_..." дает "NO").
	 */
	public static String getXTaxTypeFromDocByFileName(String fileName, Org to) {
		int index = fileName.indexOf('_');
		return index < 0 ? MNSUtils.getFileNameWithoutExtention(fileName) : fileName.substring(0, index);
	}

	/**
	 * X-Message-ID письма, которым принят файл с этим именем (последнего); null - файл не принимался.
	 */
	public static String getReceiveMessageIDByFileName(String fileName) throws SQLException {
		PreparedStatement stmt = DBMS.getSystemDBMS().prepareStatement(
				"SELECT XMessageID FROM MNSReceiveFiles WHERE FileName = ? ORDER BY ReceiveDate DESC");
		try {
			stmt.setString(1, fileName);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			stmt.close();
		}
	}

	public static void insertFileNameReceive(String fileName, String xMessageID) throws SQLException {
		MNSUtils.insertFileNameReceive(fileName, xMessageID);
	}

	/**
	 * Документ, вложение которого - файл с этим именем (ExtendedDocAttributes); -1 - такого нет.
	 * @param last - из нескольких документов взять последний
	 */
	public static int getDocIdFromExtendedDocAttributesByFileName(String fileName, boolean last) throws SQLException {
		PreparedStatement stmt = DBMS.getSystemDBMS().prepareStatement("SELECT DocID FROM ExtendedDocAttributes WHERE FileName = ? ORDER BY DocID"
				+ (last ? " DESC" : ""));
		try {
			stmt.setString(1, fileName);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Дата письма в поле fieldName документа файла fileName; без документа или без поля ничего не меняется.
	 */
	public static void updateExtendedDocAttributesFromDate(String fileName, String fieldName, Date date) throws Exception {
		int docId = getDocIdFromExtendedDocAttributesByFileName(fileName, true);
		if (docId != -1 && fieldName != null && fieldName.length() > 0)
			MNSUtils.updateExtendedDocAttributesFromDate(docId, fieldName, date);
	}

	/**
	 * Письмо без вложений - текстовый документ корреспондента: тема - имя документа, текст - поле PRICH.
	 */
	public static void createWarningDocByMessage(Org from, LocalOrg to, Message message, String body) throws Exception {
		Doc doc = DocumentFactory.getInstance().createDocument("TEXT", true);
		doc.setOrg(from);
		doc.setName(MNSUtils.decodeTextBase64(message.getSubject()));
		doc.getField("PRICH").setValue(body);
		DocumentFactory.getInstance().saveDocument(doc);
	}
}
