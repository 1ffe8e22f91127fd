package com.priretec.crypto.jca.ext;

/**
 * <br>
 * Интерфейс, описывающий алгоритм получения содержимого из структур PKCS.
 * 
 */
public interface PKCSUtilSpi {

	byte[] getContent(byte[] content);

	void release();

}
