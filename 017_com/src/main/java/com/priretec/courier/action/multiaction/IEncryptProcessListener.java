package com.priretec.courier.action.multiaction;

import java.io.File;

/**
 * Быть в курсе процесса шифрования регламента необходимо для пользователя, так как может потребоваться перепаролирование
 * Ошибки не имеют смысла, ибо не могут быть графически обработаны
 */
public interface IEncryptProcessListener{

	/**
	 * Произведет дополнительные действия с зашифрованным файлом
	 * @param encryptedFile
	 * @throws Exception
	 */
	public void fileEncrypted(File encryptedFile) throws Exception;
	
}
