/*
 * Builds message identifiers from the current time in milliseconds, either as a bare number or
 * wrapped in angle brackets with a hash prefix and the transport name. It also looks up a packet's
 * exchange id through StatUtils.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.util.StatUtils;

import java.io.File;

public class StatMessageID2EMail {

	static public String TRANSPORT_NAME = "JavaMailToEMail";

	static public long generateIDLong () {
		return System.currentTimeMillis();
	}

	static public String generateIDString () {
		return "" + generateIDLong();
	}

	/**
	 * An argument of -1 means "use the current time". The prefix is the buffer's identity hash,
	 * because StringBuffer does not override hashCode. Example: hash 99 and id 1234 give
	 * <99.1234.JavaMailToEMail>.
	 */
	static public String generateWithTransportName (long messageIDLong) {
		StringBuffer messageID = new StringBuffer (40);
		messageID.append('<').append (messageID.hashCode()).append('.');
		messageID.append (messageIDLong == -1 ? generateIDLong() : messageIDLong).append('.').append(TRANSPORT_NAME).append(">");
		return messageID.toString();
	}

	static public String generateWithTransportName () {
		return generateWithTransportName (-1);
	}

	static public String getMessageIDByPacket(File filePacket) throws Exception {
		return StatUtils.getExchangeIdByPacket(filePacket);
	}
}
