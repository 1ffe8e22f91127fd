package com.priretec.courier.doc.attach.store;

import com.priretec.util.DBMSObject;
import com.priretec.util.DefaultKeepAssistent;
import com.priretec.util.db.annotation.RegItemDefinition;

/**
 * Запись хранилища данных вложения: документ, имя файла, якорь (адрес данных в хранилище) и длина
 * данных. Поля сохраняются и читаются в порядке объявления: DocID, FileName, Anchor, FileLength.
 */
@RegItemDefinition(queryPrefix="AttachStore",
                   useCache=false,
                   assistent=DefaultKeepAssistent.class)
public class AttachStore extends DBMSObject {

	private int docId;
	private String fileName;
	private String anchor;
	private int fileLength;

	public int getDocId() {
		return docId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}
}
