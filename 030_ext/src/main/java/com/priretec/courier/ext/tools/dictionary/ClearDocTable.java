package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableColumn;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Класс настройки Очистки строки или всех строк в таблице документа.
 */
class ClearDocTable extends AbstactTuning implements Clear
{
	String tableName;

	/**
	 * Методом получения дочерних настроек является вспомогательный метод <tt>getChildTuning</tt>.
	 * @return в настоящее время возвращается <tt>null</tt>.
	 */
	public Tuning getChildTuning( String name )
	{
		return null;
	}

	/**
	 * Задать параметры для объекта Очистки Таблицы.
	 * @param xReader - описание настройки в формате <tt>DOM</tt>. Из которой определяется имя таблицы.
	 */
	public void init( Node xReader )
	{
		tableName = ((Element) xReader).getAttribute( "name" );
		
		// Called only for its side effect, which forces the parent ClearDoc to create and attach
		// its content during init.
		getContent();
	}

	/**
	 * Произвести очистку таблицы в документе.
	 */
	public void clear()
	{
		IDocTable table = getContent().getDocContent().getTable( tableName );
		// The mode comes from the parent chain.
		if( ! isMultiLines() )
		{
			// Если содержимое не множественное, то очистить только одну строку таблицы в документе
			int row = getContent().getRow();
			// A row outside the table, for example -1, changes nothing and sends no change notice.
			if( row >= 0 && row < table.getRowCount() )
			{
				DocTableInfo tableType = getContent().getDocContent().getType().getTableInfo( tableName );
				Iterator<ITableColumn> it = tableType.getColumns();
				while( it.hasNext() )
				{
					ITableColumn columnType = it.next();
					// Every column of the table type is cleared in that row, but the row stays.
					table.setValue( "", row, columnType.getName() );
				}
				changeDocContent();
			}
		}
		else
		{
			// Удалить все строки таблицы, каждый раз удаляется первая строка.
			if( table.getRowCount() > 0 )
			{
				// Row 0 is removed each time, so shifting indices after a removal do not matter.
				// The change notice is sent only if at least one row existed.
				while( table.getRowCount() > 0 )
				{
					table.removeRow( 0 );
				}
				changeDocContent();
			}
		}
	}
}
