package com.priretec.util.tm;

import java.io.IOException;

public interface ITouchReaderProvider {

	void createTouchReader(String portName, String appName) throws Exception;
	void close();
	/** Запрос пароля у пользователя системы
	 * @return логин-пароль, разделенные запятой только что введенные пользователем
	 * в диалоге запроса пороля и логина к системе, <b>null</b>, если
	 * пароль не предедоставлен в течении таймаута
	 * @throws IOException
	 */
	String getPassword() throws IOException;
	/** Установка пароля, заданного пользователем для данной записи
	 * @param password новый пароль, введенный пользователем
	 * @return true - пароль установлен, false - иначе
	 * @throws IOException
	 */
	boolean setPassword(char[] password) throws IOException;
	
	boolean reset() throws IOException;
}
