package com.priretec.courier.process;

/**
 * Заголовок: Класс подписи документа для  клиентской части программы
 */

public class SignInputPacketClient extends SignInputPacketServer
{
	/**
	 * Назначение ключа по умолчанию
	 */
	protected String getDefaultSignLevel()
	{
		// The client default level passed to the key chooser instead of the server's.
		return "бухгалтер";
	}
}
