package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.util.MNSUUIDFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Документы и имена файлов прежнего формата обмена с налоговым органом.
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
}
