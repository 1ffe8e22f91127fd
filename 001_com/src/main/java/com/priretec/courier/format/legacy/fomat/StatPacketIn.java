/*
 * Extends the outgoing packet with what is known about a received one: its file name, raw
 * description bytes, receive date, operator name and the document that caused an error.
 */
package com.priretec.courier.format.legacy.fomat;

import java.util.Date;

public class StatPacketIn extends StatPacketOut {
	private String packetFileName;
	private byte[] packetData;
	/**
	 * Kept apart from the inherited packet id. getPacketID and setPacketID use this field, while
	 * getPacketId and setPacketId from StatPacketOut use the parent's, so setting one leaves the
	 * other unchanged.
	 */
	private String packetID;
	private String originalFileName;
	private Date reciveDate;
	private String operatorSystemName;
	/**
	 * Объект с данными пакета и документа, который вызвал ошибку
	 */
	private StatDocumentIn errorDoc;

	public StatPacketIn(String cryptoType, String typeExchange,
			String transactionType) {
		// The parent stores the three types and sets version to its default; every field declared
		// here starts null.
		super(cryptoType, typeExchange, transactionType);
	}

	public String getPacketFileName() {
		return packetFileName;
	}

	public void setPacketFileName(String packetFileName) {
		this.packetFileName = packetFileName;
	}

	public byte[] getPacketDescriptionData() {
		return packetData;
	}

	public void setPacketDescriptionData(byte packetData[]) {
		this.packetData = packetData;

	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;

	}

	public String getPacketID() {
		return packetID;
	}

	public void setOriginalFileName(String name) {
		originalFileName = name;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setReciveDate(Date date) {
		this.reciveDate = date;
	}

	public Date getReciveDate() {
		return reciveDate;
	}

	public void setOperatorSystemName(String name) {
		operatorSystemName = name;
	}

	public String getOperatorSystemName() {
		return operatorSystemName;
	}

	/**
	 * @param errorDoc
	 *            The errorDoc to set.
	 */
	public void setErrorDoc(StatDocumentIn errorDoc) {
		this.errorDoc = errorDoc;
	}

	/**
	 * @return Returns the errorDoc.
	 */
	public StatDocumentIn getErrorDoc() {
		return errorDoc;
	}
}
