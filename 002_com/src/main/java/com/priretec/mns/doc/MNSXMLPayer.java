package com.priretec.mns.doc;

import java.util.HashMap;
import java.util.Map;

/**
 * Плательщик XML-файла отчетности: атрибуты элемента "Документ" и вложенных в него элементов.
 */
public class MNSXMLPayer extends HashMap<String, String> {

	/**
	 * Значение атрибута; отсутствующий атрибут дает "".
	 */
	public static String getStringSafe(Map<String, String> payer, String key) {
		String s = payer.get(key);
		return s == null ? "" : s;
	}
}
