package com.priretec.courier.ext.tools.route;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Фабрика для создания компонентов фильтрации правил.
 */
public class Factory {
	
	private static final String FIELD_CLIENT_CODE = "ClientCode";
	
	public Factory()	{
	}

	/**
	 * Создание фильтра правил.
	 * @param filters набор имен типов Собщений.
	 * @param filterFolder папка, в которой находится Сообщение.
	 * @param filterState набор состояний Сообщения.
	 */
	public FilterRoute createFilterRoute(Set<String> filters, String filterFolder, Set<Integer> filterState, String ruleName)	{
		return new FilterRoute(filters, filterFolder, filterState, ruleName);
	}

	/**
	 * Создание фильтра правил.
	 * @param filterFolder папка, в которой находится Сообщение.
	 * @param filters список имен типов Собщений, разделитель - ';'
	 * @param filterState список состояний Сообщения, разделитель - ';'
	 */
	public FilterRoute createFilterRoute(String filters, String filterFolder, String filterState, String ruleName)	{
		// Absent or empty lists become empty sets, which the route treats as matching any type or
		// state.
		return createFilterRoute(createNames(filters),
				filterFolder,
				createIndexes(filterState), ruleName);
	}

	/**
	 * Создание интерфейса для вызова серверного скрипта.
	 * @param ruleName - имя правила обработки.
	 */
	public FilterRule createFilterRule(String ruleName, String onElementThis, String onElementOperation, String operationRule,
			String moveToFolders)	{
		// The move list is parsed like a state list: integers separated by ';', ',' or spaces.
		return createFilterRule(ruleName, onElementThis, onElementOperation, operationRule,
			createIndexes(moveToFolders));
	}

	/**
	 * Создание интерфейса для вызова серверного скрипта.
	 * @param ruleName - имя правила обработки.
	 */
	public FilterRule createFilterRule(String ruleName, String onElementThis, String onElementOperation, String operationRule,
			Set<Integer> moveToFolders)	{
		return new FilterRule(ruleName, onElementThis, onElementOperation, operationRule, moveToFolders);
	}

	public FilterClient createFilterClient( String docType )	{
		return createFilterClient( docType, null, null );
	}

	public FilterClient createFilterClient( String docType, String linkType, String linkDocType )	{
		return new FilterClient( docType, linkType, linkDocType );
	}

	/**
	 * Создание объекта по-умолчанию для поиска кода клиента.
	 * @return объект поиска кода клиента.
	 */
	public IFinderCode createDefaultFinderCode()	{
		return createFinderCode( FIELD_CLIENT_CODE );
	}
	/**
	 * Создание объекта для поиска кода клиента.
	 * @param fieldName наименование поля, в котором находится код клиента.
	 * @param tableName наименование таблицы, в которой находится код клиента.
	 * @param columnName наименование колонки, в которой находится код клиента.
	 * @return объект поиска кода клиента.
	 */
	public IFinderCode createFinderCode( String fieldName, String tableName, String columnName )	{
		IFinderCode finderCode;
		// A field name takes priority. A table finder needs both table and column; otherwise the
		// default "ClientCode" field is used. For example, field "", table "T", column "C" gives a
		// table finder.
		if ( fieldName != null && fieldName.length() > 0 ) 	{
			finderCode = createFinderCode( fieldName );
		}else if ( tableName != null && tableName.length() > 0 	&& columnName != null && columnName.length() > 0 )	{
			finderCode = createFinderCode( tableName, columnName );
		}else	{
			finderCode = createDefaultFinderCode();
		}
		return finderCode;
	}
	/**
	 * Создание объекта для поиска кода клиента.
	 * @param fieldName наименование поля, в котором находится код клиента.
	 * @return объект поиска кода клиента.
	 */
	public IFinderCode createFinderCode( String fieldName )	{
		return new FinderCodeByField( fieldName );
	}
	/**
	 * Создание объекта для поиска кода клиента.
	 * @param tableName наименование таблицы, в которой находится код клиента.
	 * @param columnName наименование колонки, в которой находится код клиента.
	 * @return объект поиска кода клиента.
	 */
	public IFinderCode createFinderCode( String tableName, String columnName )	{
		return new FinderCodeByTable( tableName, columnName );
	}
	
	/**
	 * Splits on ';', ',' and spaces and drops duplicates, so "A; B,A" gives {A, B}. Null gives an
	 * empty set, never null.
	 */
	private Set<String> createNames(String namesString) {
		Set<String> names = new HashSet<String>();
		if (namesString != null) {
		  java.util.StringTokenizer st = new java.util.StringTokenizer(
			  namesString.trim(), ";, ");
		  while (st.hasMoreTokens()) {
			String text = st.nextToken().trim();
			if (text.length() > 0) {
			  names.add(text);
			}
		  }
		}
		return names;
	}
	
	/**
	 * Splits the same way as createNames, but each token becomes an Integer. A token that is not a
	 * number becomes 0, so "1;x;5" gives {1, 0, 5}.
	 */
	private Set<Integer> createIndexes(String textSet) {
		Set<Integer> result = new HashSet<Integer>();
		if (textSet != null) {
		  java.util.StringTokenizer st = new java.util.StringTokenizer(
			  textSet.trim(), ";, ");
		  while (st.hasMoreTokens()) {
			String text = st.nextToken().trim();
			if (text.length() > 0) {
			  result.add(textToInt(text, 0));
			}
		  }
		}
		return result;
	}
/**
 * Returns defValue for any text Integer cannot parse, including numbers outside the int range.
 */
private Integer textToInt(String digitText, int defValue) {
	Integer dbid;
	try {
	  dbid = new Integer(digitText);
	}catch (NumberFormatException exc) {
	  dbid = new Integer(defValue);
	}
	  return dbid;
}
}
