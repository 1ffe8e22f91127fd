package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.Filter;
import com.priretec.courier.ext.oapi.search.FilterValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base factory for search filters. It turns a textual comparator into a type code, checks that the
 * code fits the value shape (single value, list or range), and lets the subclass build the
 * concrete filter in makeLocale.
 */
public abstract class AbstractContainerFilter implements FactoryFilter, FilterConstant {

	/** Сообщение о неправильном использовании типа фильтра. */
	private static String MSG_FILTER_TYPE = "Непрвавильное использование типа фильтра.";

	/**
	 * Maps comparator spellings to codes. Several spellings share one code ("in"/"any",
	 * "<>"/"!="/"#"). parseTypeString reads only this map. mapNoCase is read only by
	 * getTypeString, for the reverse lookup.
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>();
	private static Map<String, Integer> mapNoCase = new HashMap<String, Integer>();

	static {
		map.put("between", Integer.valueOf(TYPE_BETWEEN));
		map.put("not between", Integer.valueOf(TYPE_NOT_BETWEEN));
		map.put("in", Integer.valueOf(TYPE_ANY));
		map.put("any", Integer.valueOf(TYPE_ANY));
		map.put("not in", Integer.valueOf(TYPE_NOT_ANY));
		map.put("not any", Integer.valueOf(TYPE_NOT_ANY));
		map.put("like", Integer.valueOf(TYPE_LIKE));
		map.put("not like", Integer.valueOf(TYPE_NOT_LIKE));
		map.put("=", Integer.valueOf(TYPE_EQ));
		map.put("<", Integer.valueOf(TYPE_LT));
		map.put("<=", Integer.valueOf(TYPE_LE));
		map.put(">", Integer.valueOf(TYPE_GT));
		map.put(">=", Integer.valueOf(TYPE_GE));
		map.put("<>", Integer.valueOf(TYPE_NE));
		map.put("!=", Integer.valueOf(TYPE_NE));
		map.put("#", Integer.valueOf(TYPE_NE));
		mapNoCase.put("= nocase", Integer.valueOf(TYPE_EQ_NOCASE));
		mapNoCase.put("<> nocase", Integer.valueOf(TYPE_NE_NOCASE));
		mapNoCase.put("!= nocase", Integer.valueOf(TYPE_NE_NOCASE));
		mapNoCase.put("# nocase", Integer.valueOf(TYPE_NE_NOCASE));
		mapNoCase.put("between nocase", Integer.valueOf(TYPE_BETWEEN_NOCASE));
		mapNoCase.put("in nocase", Integer.valueOf(TYPE_ANY_NOCASE));
		mapNoCase.put("any nocase", Integer.valueOf(TYPE_ANY_NOCASE));
		mapNoCase.put("not in nocase", Integer.valueOf(TYPE_NOT_ANY_NOCASE));
		mapNoCase.put("not any nocase", Integer.valueOf(TYPE_NOT_ANY_NOCASE));
		mapNoCase.put("like nocase", Integer.valueOf(TYPE_LIKE_NOCASE));
	}

	/** Объект для создания фильтров типа <создателя фильтра>. */
	protected SearchImpl manager;
	/** Тип фильтра. */
	private int type;

	/**
	 * Конструктор для <создателя фильтра>.
	 * @param manager <создатель фильтра>.
	 */
	AbstractContainerFilter(SearchImpl manager) {
		super();
		this.manager = manager;
	}

	// (non-Javadoc)
	// @see com.priretec.courier.ext.oapi.search.FactoryFilter#make(java.lang.String, java.lang.String, java.lang.Object)
	public Filter make (String fieldName, String comparator, Object value) throws InternalErrorException {
		// The comparator is parsed first, so the stored type is updated even when the check below
		// then throws.
		return make (fieldName, getType(comparator), value);
	}

	private Filter make (String fieldName, int comparator, Object value) throws InternalErrorException {
		// The shape check runs before makeLocale, so no filter object is created for a mismatched
		// comparator.
		checkTypeValue (comparator);
		FilterValue filter = makeLocale ( comparator, fieldName);
		filter.setValue(value);
		return filter;
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FactoryFilter#make(java.lang.String, java.lang.String, int)
	 */
	public Filter make (String fieldName, String comparator, int value) throws InternalErrorException {
		// The int is boxed and then follows the same path as a single Object value.
		return make (fieldName, getType(comparator), new Integer(value));
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FactoryFilter#make(java.lang.String, java.lang.String, java.lang.Object[])
	 */
	public Filter make (String fieldName, String comparator, Object[] value) throws InternalErrorException {
		return make (fieldName, getType(comparator), value);
	}

	private Filter make (String fieldName, int comparator, Object[] value) throws InternalErrorException {
		// Lists are accepted only for the IN / NOT IN codes, in either case mode.
		checkTypeAny (comparator);
		FilterValue filter = makeLocale ( comparator, fieldName);
		filter.setAnyValue(value);
		return filter;
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FactoryFilter#make(java.lang.String, java.lang.String, java.util.Collection)
	 */
	public Filter make (String fieldName, String comparator, Collection<?> value) throws InternalErrorException {
		return make (fieldName, getType(comparator), value);
	}

	private Filter make (String fieldName, int comparator, Collection<?> value) throws InternalErrorException {
		checkTypeAny (comparator);
		FilterValue filter = makeLocale ( comparator, fieldName);
		filter.setAnyValue(value);
		return filter;
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FactoryFilter#make(java.lang.String, java.lang.String, java.lang.Object, java.lang.Object)
	 */
	public Filter make (String fieldName, String comparator, Object firstValue, Object lastValue) throws InternalErrorException {
		return make (fieldName, getType(comparator), firstValue, lastValue);
	}

	private Filter make (String fieldName, int comparator, Object firstValue, Object lastValue) throws InternalErrorException {
		// Ranges are accepted only for the four BETWEEN codes. The bounds are stored in the order
		// first, last.
		checkTypeBetween (comparator);
		FilterValue filter = makeLocale ( comparator, fieldName);
		filter.setBetweenValue(firstValue, lastValue);
		return filter;
	}

	/**
	 * Получить числовое представление <тип фильтра>.
	 * @param stringType строкове представление <тип фильтра>.
	 * @return числовое представление <тип фильтра>.
	 */
	private int  parseTypeString (String stringType) {
		// A spelling that is not recognised falls back to TYPE_EQ instead of failing. For example,
		// "==" is treated as "=".
		int filterType = TYPE_EQ;
		Integer val;
		// The comparator must not be null. It is trimmed and lowercased, and the word "nocase" is
		// cut out wherever it appears before the lookup. Example: " Like NoCase " becomes "like
		// nocase", then "like", then TYPE_LIKE, and finally TYPE_LIKE_NOCASE.
		stringType = stringType.trim().toLowerCase();
		int i = stringType.indexOf("nocase");
		if (i >= 0) {
			stringType = stringType.substring(0, i) + stringType.substring(i + 6);
		}
		val = map.get(stringType.trim());
		if (val != null) {
			filterType = val;
		}
		// The nocase flag upgrades the plain code. Comparators with no case-insensitive
		// counterpart (<, <=, >, >=) keep their plain code, so "< nocase" gives TYPE_LT.
		if (i >= 0) {
			switch (filterType) {
				case TYPE_BETWEEN:
					filterType = TYPE_BETWEEN_NOCASE; break;
				case TYPE_EQ:
					filterType = TYPE_EQ_NOCASE; break;
				case TYPE_NE:
					filterType = TYPE_NE_NOCASE; break;
				case TYPE_LIKE:
					filterType = TYPE_LIKE_NOCASE; break;
				case TYPE_NOT_LIKE:
					filterType = TYPE_NOT_LIKE_NOCASE; break;
				case TYPE_ANY:
					filterType = TYPE_ANY_NOCASE; break;
				case TYPE_NOT_ANY:
					filterType = TYPE_NOT_ANY_NOCASE; break;
				case TYPE_NOT_BETWEEN:
					filterType = TYPE_NOT_BETWEEN_NOCASE; break;
			}
		}
		return filterType;
	}

	/**
	 * Получить числовое представление <тип фильтра>.
	 * @param stringType строкове представление <тип фильтра>.
	 * @return числовое представление <тип фильтра>.
	 */
	private int  getType(String stringType) {
		// The last parsed code is kept in this factory instance. getType() and getTypeString()
		// report the comparator of the most recent make call.
		type = parseTypeString(stringType);
		return type;
	}

	/**
	 * Получить числовое представление <тип фильтра>.
	 * @return числовое представление <тип фильтра>.
	 */
	public int  getType() {
		return type;
	}

	/**
	 * Реализация создания фильтра.
	 * Вызывается из методов make() и фабрики фильтров.
	 * @param filterType тип фильтра.
	 * @param fieldName имя поля.
	 * @return фильтр.
	 */
	protected abstract FilterValue makeLocale  (int filterType, String fieldName);

	/**
	 * Проверка типа фильтра при использовании одиночного значения.
	 * @param filterType тип фильтра.
	 * @throws InternalErrorException внутреняя ошибка.
	 */
	private void checkTypeValue (int filterType) throws InternalErrorException {
		// The listed codes throw. Any other code is accepted for a single value.
		switch (filterType) {
			case TYPE_NOT_ANY:
			case TYPE_BETWEEN:
			case TYPE_ANY:
			case TYPE_BETWEEN_NOCASE:
			case TYPE_ANY_NOCASE:
			case TYPE_NOT_ANY_NOCASE:
				throw new InternalErrorException(MSG_FILTER_TYPE);
		}
	}
	
	/**
	 * Проверка типа фильтра при использовании диапазона значений.
	 * @param filterType тип фильтра.
	 * @throws InternalErrorException внутреняя ошибка.
	 */
	private void checkTypeBetween (int filterType) throws InternalErrorException {
		switch (filterType) {
			case TYPE_BETWEEN:
			case TYPE_NOT_BETWEEN:
			case TYPE_BETWEEN_NOCASE:
			case TYPE_NOT_BETWEEN_NOCASE:
				break;
			default:
				throw new InternalErrorException(MSG_FILTER_TYPE);
		}
	}
	
	/**
	 * Проверка типа фильтра при использовании конечного набора значений.
	 * @param filterType тип фильтра.
	 * @throws InternalErrorException внутреняя ошибка.
	 */
	private void checkTypeAny (int filterType) throws InternalErrorException {
		switch (filterType) {
			case TYPE_ANY:
			case TYPE_NOT_ANY:
			case TYPE_ANY_NOCASE:
			case TYPE_NOT_ANY_NOCASE:
				break;
			default:
				throw new InternalErrorException(MSG_FILTER_TYPE);
		}
	}
	
	/** 
	 * Получить строку с типом фильтра (не распознаные типы по умолчанию "=").
	 * @return строку с типом фильтра.
	 */
	String getTypeString() {
		// Reverse lookup of the stored code. The plain map is searched first, and a code found in
		// neither map is reported as "=". When several spellings share a code, the one returned
		// depends on HashMap iteration order.
		String result = findTypeString(map);
		if (result == null) {
			result = findTypeString(mapNoCase);
		}
		if (result == null) {
			result = "=";
		}
		return result;
	}

	/** 
	 * Найти установленный тип фильтра и получить его строковое представление.
	 * @param map отображение доступных типов.
	 * @return строкову представление установленного типа фильтра или null, если тип не найден.
	 */
	private String findTypeString(Map<String, Integer> map) {
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			int value = entry.getValue().intValue();
			if (value == type) {
				return entry.getKey();
			}
		}
		return null;
	}
}
