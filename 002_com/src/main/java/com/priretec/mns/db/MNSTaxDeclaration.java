/*
 * Turns form header values into a string map keyed by TDL_* names, leaving out null values, so an
 * absent field has no key at all rather than an empty value.
 */
package com.priretec.mns.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Поля формы налоговой отчетности под именами TDL_* (их читают импорт, проверки и просмотр форм).
 */
public class MNSTaxDeclaration implements IMNSTaxDeclaration {

	@Override
	public Map<String, String> fillRecord(Object declId, String declName, String declCode, String formFormat,
			Integer declVar, Integer declType, String periodCode, Integer periodType, String periodYear,
			String okei, String progName, int formNumber, String kno) {
		Map<String, String> map = new HashMap<String, String>();
		put(map, "TDL_ID", declId);
		put(map, "TDL_DECL_NAME", declName);
		put(map, "TDL_DECL_CODE", declCode);
		put(map, "TDL_FORM_FORMAT", formFormat);
		put(map, "TDL_DECL_VAR", declVar);
		put(map, "TDL_DECL_TYPE", declType);
		put(map, "TDL_PERIOD_CODE", periodCode);
		put(map, "TDL_PERIOD_TYPE", periodType);
		put(map, "TDL_PERIOD_YEAR", periodYear);
		put(map, "TDL_OKEI", okei);
		put(map, "TDL_PROG_NAME", progName);
		// formNumber is an int, so TDL_FORM_NUM is always present.
		put(map, "TDL_FORM_NUM", formNumber);
		put(map, "TDL_KNO", kno);
		return map;
	}

	private static void put(Map<String, String> map, String key, Object value) {
		// Non-null values are stored through toString, e.g. Integer 2 becomes "2"; an empty string
		// is still stored.
		if (value != null)
			map.put(key, value.toString());
	}
}
