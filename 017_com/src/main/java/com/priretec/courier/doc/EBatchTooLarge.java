package com.priretec.courier.doc;

/**
 * Ошибка превышения допустимого размера пакета
 * 
 */
public class EBatchTooLarge extends Exception {
	
	/**
	 * The message is fixed; nothing about the actual or allowed batch size is passed in.
	 */
	public EBatchTooLarge() {
		super("Превышение допустимого размера пакета");
	}

}
