package com.priretec.courier.si.transport.smtp;

/**
 * Настройки почтового соединения обмена с налоговым органом (формат 1.9.0R): почтовый адрес абонента,
 * серверы SMTP/POP3 и учетная запись.
 */
public class MNSJavaMailAccessContext190R extends JavaMailAccessContext {

	private static final long serialVersionUID = 1L;

	public MNSJavaMailAccessContext190R() {
		super();
	}
}
