package com.priretec.courier.format.legacy.fomat;

/**
 * Holds four strings naming a packet's sender and its system.
 */
public class StatSender {
	private String systemName;
	private String senderSystemName;
	private String senderType;

	private String systemType;

	public StatSender() {
	}

	/**
	 * senderSystemName and systemType have no setters, so only this constructor sets them; the
	 * no-arg form leaves all four null.
	 */
	public StatSender(String systemName, String senderSystemName,
			String senderType, String systemType) {
		this.systemName = systemName;
		this.senderSystemName = senderSystemName;
		this.senderType = senderType;
		this.systemType = systemType;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getSenderSystemName() {
		return senderSystemName;
	}

	/**
	 * Reads senderType, the field that setType writes.
	 */
	public String getType() {
		return senderType;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setType(String senderType) {
		this.senderType = senderType;
	}

}
