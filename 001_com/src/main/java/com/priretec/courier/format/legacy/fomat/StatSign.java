package com.priretec.courier.format.legacy.fomat;

import java.security.cert.Certificate;

import ru.priretec.core.GUID;

/**
 * Holds one signature: its bytes, type, file name and an optional certificate.
 */
public class StatSign {
	private byte[] signData;
	private String type;
	private String fileName;

	private Certificate cert = null;

	public StatSign() {
	}

	/**
	 * @param signData
	 * @param type
	 */
	public StatSign(byte signData[], String type) {
		super();
		this.signData = signData;
		this.type = type;
		// Each signature built this way gets a fresh lowercase GUID plus .bin as its file name;
		// the no-arg constructor leaves fileName null.
		fileName = GUID.createNew().plainLocase()
				+ StatDocumentOut.ATTR_EXTENTION_FILE;
	}

	/**
	 * Returns the stored signature array itself, not a copy.
	 */
	public byte[] getContent() {
		return signData;
	}

	public String getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(byte data[]) {
		this.signData = data;
	}

	public Certificate getCertificate() {
		return cert;
	}

	public void setCertificate(Certificate cert) {
		this.cert = cert;
	}
}
