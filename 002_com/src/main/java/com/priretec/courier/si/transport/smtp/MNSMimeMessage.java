package com.priretec.courier.si.transport.smtp;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * Отправляемое письмо обмена с налоговым органом: заголовки (Message-ID, X-Message-ID, Content-Type)
 * остаются такими, как их задал транспорт; при сохранении ставится только Mime-Version.
 */
public class MNSMimeMessage extends MimeMessage {

	public MNSMimeMessage(Message message) throws MessagingException {
		super((MimeMessage) message);
	}

	protected void updateHeaders() throws MessagingException {
		setHeader("Mime-Version", "1.0");
	}
}
