/*
 * Packet read from an incoming exchange. It adds to PFRPacketOut the packet file name, the raw
 * description bytes, a packet id and date kept as text, and an error flag. Its constructor always
 * generates a new packet id through the parent.
 */
package com.priretec.courier.format.legacy.fomat190r;

public class PFRPacketIn extends PFRPacketOut {
	
	private String packetFileName;
	private byte[] packetData;

	private boolean isErrorPacket = false;

	/**
	 * Held apart from the document id the parent generates; getDocId and getPacketID can differ.
	 */
	private String packetID;;
	private String packetDate;
	
	/**
	 * type and subtype are passed on as the exchange type and the transaction type.
	 */
	public PFRPacketIn(String cryptoType, String type, String subtype) {
		super(cryptoType, type, subtype);
	}
	
	public String getPacketFileName() {
		return packetFileName;
	}

	public void setPacketFileName(String fileName) {
		this.packetFileName = fileName;
	}

	/**
	 * Returns the exact array stored by setPacketData.
	 */
	public byte[] getPacketDescriptionData() {
		return packetData;
	}

	public void setPacketData(byte[] data)
	{
		packetData = data;
	}

	public void setPacketID(String id) {
		this.packetID = id;
	}

	public String getPacketID() {
		return packetID;
	}

	public void setPacketDate(String date) {
		this.packetDate = date;
	}

	public String getPacketDate() {
		return packetDate;
	}
	
	public boolean isErrorPacket() {
		return isErrorPacket;
	}

	public void setErrorPacket(boolean isErrorPacket) {
		this.isErrorPacket = isErrorPacket;
	}
}
