package com.priretec.courier.search.search.type;

/**
 * Набор подстановок для формирования запроса по базе данных для соответствующей
 * функции поиска. <br>
 * Если элемент запроса отсутствует (определен как <code>null</code>), то
 * соответствующий тип условия в дальнейшем обрабатывается не будет.
 */
public class FieldTypeQuery {
	/**
	 * меньше чем (less than), DB query name.
	 */
	private final String smaller;

	/**
	 * равно (case-sensetive operation) (equal), DB query name.
	 */
	private final String equals;

	/**
	 * больше чем (great that), DB query name.
	 */
	private final String greater;

	/**
	 * содержит (include), DB query name.
	 */
	private final String include;

	/**
	 * равно без учета регистра (case-insensetive operation).
	 */
	private final String equalsIgnoreCase;

	/**
	 * содержит без учета регистра (case insensetive operation).
	 */
	private final String includeIgnoreCase;

	/**
	 * Содержит все указанные вхождения.
	 */
	private final String includeAll;

	/**
	 * Конструктор со всеми полями условий.
	 */
	FieldTypeQuery(String smaller, String equals, String greater, String include, String equalsIgnoreCase,
			String includeIgnoreCase, String includeAll) {
		// A null name disables that condition: getQueryName returns null and resolveQuery skips
		// it.
		this.smaller = smaller;
		this.equals = equals;
		this.greater = greater;
		this.include = include;
		this.equalsIgnoreCase = equalsIgnoreCase;
		this.includeIgnoreCase = includeIgnoreCase;
		this.includeAll = includeAll;
	}

	/**
	 * Конструктор для типов-полей без операций сравнения без учета регистра.
	 */
	FieldTypeQuery(String smaller, String equals, String greater, String include) {
		// The ignore-case and include-all names stay null, so conditions 3, 4 and 5 produce no
		// subquery for such types.
		this(smaller, equals, greater, include, null, null, null);
	}

	public String getSmaller() {
		return smaller;
	}

	public String getEquals() {
		return equals;
	}

	public String getGreater() {
		return greater;
	}

	public String getInclude() {
		return include;
	}

	public String getEqualsIgnoreCase() {
		return equalsIgnoreCase;
	}

	public String getIncludeIgnoreCase() {
		return includeIgnoreCase;
	}

	public String getIncludeAll() {
		return includeAll;
	}
}
