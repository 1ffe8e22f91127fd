package com.priretec.crypto.jca.provider.mscapi;

/**
 * MSCryptoError для сертификата/цепочки сертификатов
 */
public class MSCertChainCryptoError extends MSCryptoError {

	private static final long serialVersionUID = 6600925740798800143L;

	/**
	 * @param errorCode код ошибки
	 * @param msg Сообщение
	 */
	protected MSCertChainCryptoError(final int errorCode, final String msg) {
		// MSAttachedMsgSign.sign catches this and rethrows it as CertChainCryptoError with the
		// same message.
		super(errorCode, msg);
	}

}
