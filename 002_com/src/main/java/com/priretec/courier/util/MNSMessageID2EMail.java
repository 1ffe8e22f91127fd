package com.priretec.courier.util;

import java.io.File;

/**
 * Идентификаторы писем обмена с налоговым органом: Message-ID письма и X-Message-ID пакета
 * (идентификатор документооборота из его описания).
 */
public class MNSMessageID2EMail {

	public static final String TRANSPORT_NAME = "JavaMailToEMail";

	private MNSMessageID2EMail() {
	}

	/**
	 * Новый Message-ID вида &lt;хеш.время.JavaMailToEMail&gt;.
	 */
	public static String generateWithTransportName() {
		StringBuffer messageID = new StringBuffer(40);
		messageID.append('<').append(messageID.hashCode()).append('.');
		messageID.append(System.currentTimeMillis()).append('.').append(TRANSPORT_NAME).append('>');
		return messageID.toString();
	}

	/**
	 * Идентификатор документооборота пакета (packageDescription.xml).
	 */
	public static String getMessageIDByPacket(File filePacket) throws Exception {
		return ExchangeUtil.getExchangeIdByPacket(filePacket);
	}
}
