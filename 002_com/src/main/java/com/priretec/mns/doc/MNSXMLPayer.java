package com.priretec.mns.doc;

import com.priretec.mns.db.IMNSTaxDeclaration;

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

	private String kno2;
	private String version;
	private String docType;

	public void setKNO2(String kno2) {
		this.kno2 = kno2;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	/**
	 * Поля формы (TDL_*) из атрибутов плательщика XML-файла: КНД, номер корректировки (вариант -
	 * НомКорр + 1), период и отчетный год, код налогового органа; формат - версия формата, имя
	 * программы - код конечного получателя. Наименование формы - тип документа настройки импорта.
	 */
	public Map<String, String> getFormInfo(IMNSTaxDeclaration decl, Map<String, String> payer) {
		Integer variant = null;
		try {
			variant = Integer.valueOf(1 + Integer.parseInt(getStringSafe(payer, "НомКорр")));
		} catch (NumberFormatException e) {
			// номера корректировки нет - вариант не задан
		}
		String period = getStringSafe(payer, "Период");
		return decl.fillRecord(null, docType, getStringSafe(payer, "КНД"), version, variant, null,
				period.length() == 0 ? null : period, null, getStringSafe(payer, "ОтчетГод"), null, kno2, 1,
				getStringSafe(payer, "КодНО"));
	}
}
