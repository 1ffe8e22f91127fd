/*
 * Supplies Russian texts for the MessagesKeys constants as a ListResourceBundle. The standard
 * ResourceBundle lookup picks it for the ru locale of the Messages bundle family in this package.
 * Each of the 24 keys declared in MessagesKeys appears exactly once as a key/text pair.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {

	/**
	 * ListResourceBundle reads this array to build its key-to-text lookup. The first element of
	 * each pair must be a String key and the second is the text returned for it.
	 */
	@Override
	protected Object[][] getContents() {
		return content;
	}

	/**
	 * This is an instance field, so each bundle instance gets its own array. A key missing from it
	 * must be found in a parent bundle, or ResourceBundle.getString throws
	 * MissingResourceException. The WriteECPDataFailed text contains a {0} placeholder only under
	 * FindCertificateInStoreFailed; all other texts take no arguments.
	 */
	private Object[][] content = {
			new Object[] { MessagesKeys.SignEmpty, "Цифровая подпись отсутствует!" },
			new Object[] { MessagesKeys.ReadECPFailed, "Ошибка считывания структуры цифровой подписи" },
			new Object[] { MessagesKeys.FindCertificateInStoreFailed, "Сертификат \"{0}\" не найден в хранилище" },
			new Object[] { MessagesKeys.CryptDestroyKeyFailed, "Ошибка удаления ключа" },
			new Object[] { MessagesKeys.ImportPublicKeyInfoFailed, "Ошибка извлечения информации об открытом ключе" },
			new Object[] { MessagesKeys.TestCertificateFailed, "Сертификат не прошел проверку" },
			new Object[] { MessagesKeys.AllocateSignMemoryFailed, "Ошибка определения длины подписи" },
			new Object[] { MessagesKeys.CryptSignMessageFailed, "Ошибка создания подписи" },
			new Object[] { MessagesKeys.VerifyDetachedMessageSignatureFailed, "Ошибка проверки подписи" },

			new Object[] { MessagesKeys.GetCertHash, "Ошибка получения идентификатора сертификата" },
			new Object[] { MessagesKeys.CertGetNameString, "Ошибка получения имени владельца сертификата" },
			new Object[] { MessagesKeys.CryptGetUserKey, "Ошибка получения закрытого ключа подписи" },

			new Object[] { MessagesKeys.KeyCalculateMemoryFailed, "Ошибка определения необходимого размера памяти для экспорта открытого ключа подписи" },
			new Object[] { MessagesKeys.KeyAllocateMemoryFailed, "Ошибка выделения необходимого размера памяти для экспорта открытого ключа подписи" },
			new Object[] { MessagesKeys.CryptExportKey, "Ошибка экспорта открытого ключа подписи" },

			new Object[] { MessagesKeys.SignCalculateMemoryFailed, "Ошибка определения необходимого размера памяти для цифровой подписи" },
			new Object[] { MessagesKeys.SignAllocateMemoryFailed, "Ошибка выделения необходимого размера памяти для цифровой подписи" },
			new Object[] { MessagesKeys.CryptSignHashFailed, "Ошибка создания цифровой подписи" },

			new Object[] { MessagesKeys.WriteECPDataFailed, "Ошибка сохранения цифровой подписи" },

			new Object[] { MessagesKeys.ShouldBeMSCertPublicKey, "Переданный ключ не является допустимым открытым ключем" },
			new Object[] { MessagesKeys.ShouldBeMSCertPrivateKey, "Переданный ключ не является допустимым закрытым ключем" },

			new Object[] { MessagesKeys.SignaturesNotReturned, "Подпись не создана" },
			new Object[] { MessagesKeys.PartialSignaturesNotReturned, "Потеряна часть данных подписи" },
			new Object[] { MessagesKeys.InsufficientSpaceToStoreSignature, "Не достаточно места для сохранения цифровой подписи" },
	};

}
