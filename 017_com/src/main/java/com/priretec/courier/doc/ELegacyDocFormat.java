/*
 * Checked exception with a fixed message; callers supply no details or cause.
 */
package com.priretec.courier.doc;

/**
 * Ошибка устаревшего формата документа
 * 
 */
public class ELegacyDocFormat extends Exception {
	
	public ELegacyDocFormat() {
		super("Формат документа предыдущей версии программы");
	}

}
