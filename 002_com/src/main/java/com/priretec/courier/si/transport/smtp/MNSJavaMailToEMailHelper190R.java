package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportNetwork;

/**
 * Почтовое соединение обмена с налоговым органом: сеанс SMTP/POP3 по настройкам абонента, письма
 * папки INBOX по номеру, отметка на удаление.
 */
public class MNSJavaMailToEMailHelper190R extends JavaMailHelper {

	/** Только настройки: письма не принимаются (см. MNSJavaMailToFileTransport) */
	public MNSJavaMailToEMailHelper190R(JavaMailAccessContext accessContext, TransportNetwork transportNetwork) {
		super(accessContext, transportNetwork);
	}

	public MNSJavaMailToEMailHelper190R(JavaMailAccessContext accessContext, TransportNetwork transportNetwork,
			String password) throws Exception {
		super(accessContext, transportNetwork, password);
	}
}
