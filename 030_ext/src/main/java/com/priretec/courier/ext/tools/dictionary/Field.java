package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Настройка полей для записи или выборки.
 */
class Field extends AbstactTuning
{
	/**
	 * Attribute names for the value sources. They are checked in the order var, proc, text.
	 */
	private static String	ATTR_VAR	= "var";
	private static String	ATTR_PROC	= "proc";
	private static String	ATTR_TEXT	= "text";

	private FieldInfo field;
	private TableColumn column;
	private boolean isDictField;
	private boolean isDocField;
	private boolean isProcedure;
	private boolean isVariable;
	private boolean isText;
	private String name;

	/**
	 * Методом получения дочерних настроек является вспомогательный метод <tt>getChildTuning</tt>.
	 * @return в настоящее время возвращается <tt>null</tt>.
	 */
	public Tuning getChildTuning( String name )
	{
		return null;
	}

	/**
	 * Задать параметры для объекта Поле.
	 */
	public void init( Node xNode )
	{
		Element xElement = (Element) xNode;

		// A missing or non-numeric length attribute gives -1.
		int len;
		try
		{
			len = Integer.parseInt( xElement.getAttribute( "length" ) );
		}
		catch( NumberFormatException exc )
		{
			len = -1;
		}

		// Имя поля документа и/или поля таблицы Словаря.
		field = new FieldInfo( xElement.getAttribute( "doc" ), xElement.getAttribute( "dict" ), len );
		// Добавление поля в содержимое.
		getContent().add( field );

		isDictField = isNotEmptyString( field.getFieldDict() );
		isDocField = isNotEmptyString( field.getFieldDoc() );
		// Если заданы оба поля, то другой источник значения не нужен.
		if( isDictField && isDocField )
			return;

		// Значение задается переменной, процедурой репозитория или текстом.
		name = xElement.getAttribute( ATTR_VAR );
		isVariable = isNotEmptyString( name );
		if( isVariable )
			// Задано переменной
			return;

		name = xElement.getAttribute( ATTR_PROC );
		isProcedure = isNotEmptyString( name );
		if( isProcedure )
			// Задано процедурой
			return;

		name = xElement.getAttribute( ATTR_TEXT );
		// This is the fallback whenever neither var nor proc is given, even if the text attribute
		// is absent.
		isText = true;
	}

	/**
	 * Задать для настройки доступную по конкретному Словарю колонку таблицы.
	 * Метод вызывается из алгоритма, который переносит данные между документом и словарем.
	 * @param columns - колонки таблицы, сначала ищется поле {@link com.priretec.dictionary.model.TableColumn#getSystemColumnName}, 
	 * если в колонках таблицы Словаря нет такого значения, то ищем поле {@link com.priretec.dictionary.model.TableColumn#getColumnName}.
	 * Если поле не найдено, то вызывается исключение.
	 */
	public void setColumnList( ColumnList columns ) throws Exception
	{
		// Does nothing for fields without a dict name.
		if( ! isDictField )
			return;

		// Поле из Словаря задано пользователем.
		column = findTableColumnBySystemName( columns );
		if( column == null )
		{
			column = findTableColumnByName( columns );
			if( column == null )
				// Колонки табличной части Словаря по заданному пользователем имени не найдено
				failTableColumn( getTableFromColumnList( columns ) );
		}
	}

	/**
	 * The table is taken from the first column. An empty list gives null, and the error message
	 * then has an empty table name.
	 */
	private Table getTableFromColumnList( ColumnList columns )
	{
		Iterator<TableColumn> it = columns.iterator();
		if( it.hasNext() )
		{
			TableColumn c = it.next();
			return c.getTable();
		}
		return null;
	}

	/**
	 * Выполнить поиск колонки таблицы по системному имени.
	 * @param columns - список колонок таблицы.
	 */
	private TableColumn findTableColumnBySystemName( ColumnList columns )
	{
		String columnName = field.getFieldDict();
		Iterator<TableColumn> it = columns.getColumns().iterator();
		while( it.hasNext() )
		{
			TableColumn c = it.next();
			if( c.getSystemColumnName().equals( columnName ) )
				return c;
		}
		return null;
	}

	/**
	 * Выполнить поиск колонки таблицы по заданному имени.
	 * @param columns - список колонок таблицы.
	 */
	private TableColumn findTableColumnByName( ColumnList columns )
	{
		String columnName = field.getFieldDict();
		Iterator<TableColumn> it = columns.getColumns().iterator();
		while( it.hasNext() )
		{
			TableColumn c = it.next();
			if( c.getColumnName().equals( columnName ) )
				return c;
		}
		return null;
	}

	TableColumn getColumn()
	{
		return column;
	}

	/**
	 * Returns null for fields without a dict name. The value then comes from the document field
	 * first.
	 */
	TableCell getCell()
	{
		if( ! isDictField )
			return null;

		Object value = extractValue();
		return new TableCell( getColumn(), value );
	}

	/**
	 * Извлечь значение для перезаписи в таблицу.
	 * <br>Алгоритм: Если значение присутствует в синхронизируемом документе, то взять значение оттуда.
	 * Иначе значение берется из данной настройки Поля.
	 * <br>Если ни там ни там значение не задано, то его значением является <tt>null</tt>.
	 * @return - значение, лежащее в документе в поле или заданное в Поле при настройке =var, =proc.
	 */
	private Object extractValue()
	{
		// A document field always takes priority over var, proc or text.
		if( isDocField )
			return field.getValue();

		if( isRepositoryValue() )
			// Берем значение из переменной или процедуры
			return getRepositoryValue();
		else if( isText )
			// Задано статическим текстом
			return name;
		return null;
	}

	/**
	 * Записать значение поля в документ.
	 * Определить значение из настройки поля при помощи {@link #extractValue(TableRecord)} и записать в ячейку поля документа.
	 * @param record - строка таблицы с данными.
	 */
	void setValue( TableRecord record ) throws Exception
	{
		// Only fields with a doc name are written. The value source is the record first; see
		// extractValue(TableRecord).
		if( ! isDocField )
			return;

		Object value = extractValue( record );
		field.setValue( value );
		changeDocContent();
	}

	/**
	 * Извлечь значение для таблицы через алгоритм:<br><ol>
	 * <li>Если задано поле таблицы, то взять значение оттуда.
	 * <li>Если задана переменная или процедура репозитория, то взять значение там.
	 * <li>Если поле задано текстом, то значение взять оттуда.
	 * </ol>
	 * <br>Иначе значением является <tt>null</tt>.
	 * @param record - строка таблицы с данными.
	 * @return - значение, лежащее в таблице в заданом столбце или заданное в переменной репозитория.
	 */
	protected Object extractValue( TableRecord record ) throws Exception
	{
		// The dict column wins over a repository value or text, even when var, proc or text is
		// also given.
		if( isDictField )
			return extractValueFromDict( record );
		else if( isRepositoryValue() )
			return getRepositoryValue();
		else if( isText )
			return name;
		return null;
	}

	private boolean isRepositoryValue()
	{
		return isProcedure || isVariable;
	}

	private Object getRepositoryValue()
	{
		// The repository is bound to this content only for the lookup, then unbound.
		Repository repository = getRepository();
		repository.setContent( getContent() );
		Object value =
			isVariable ? repository.getVariableValue( name ) :
				isProcedure ? repository.getProcedureValue( name ) : null;
		repository.setContent( null );
		return value;
	}

	private Object extractValueFromDict( TableRecord record ) throws Exception
	{
		// Значение берется только из записи. Если ячейки нет, вызывается ошибка.
		TableCell cell = record.getCell( getColumn() );
		Object value = null;
		if( cell != null )
			value = cell.getValue();
		else
			// Ошибка, не нашли значение в словаре
			failTableColumn( getColumn().getTable() );
		return value;
	}

	private void failTableColumn( Table table ) throws Exception
	{
		String tableName = table != null ? table.getSystemName() : "";
		String text = MessagesExtUtil.getString( "tools.dictionary.Field.incorrectColumnNameInDictionary", 
			field.getFieldDict(), tableName );
		throw new Exception( text );
	}

	private boolean isNotEmptyString( String text )
	{
		return text != null && text.length() > 0;
	}

	public String toString()
	{
		StringBuffer s = new StringBuffer( "FieldDest {" );
		if( isDictField )
			s.append( " dict=" ).append( field.getFieldDict() );
		if( isDocField )
			s.append( " doc=" ).append( field.getFieldDoc() );
		if( isVariable )
			s.append( " variable=" ).append( name );
		else if( isProcedure )
			s.append( " procedure=" ).append( name );
		else if( isText )
			s.append( " text=" ).append( name );
		return s.append( " }" ).toString();
	}
}
