package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.tools.ContentFieldInfo;

import java.util.Iterator;

/**
 * Класс-настройка для очистки документа.
 * 
 * Для очистки значений полей и таблиц в документе служат дочерние классы <tt>ClearDocField</tt> и <tt>ClearDocTable</tt>.
 * 
 * Для создания потомков этого класса - вспомогательный метод <tt>getChildTuning</tt>.
 */
class ClearDoc extends AbstactTuning implements Clear
{
	/**
	 * Created lazily by getContent and nested inside the parent's content.
	 */
	ContentFieldInfo content;

	/**
	 * Получить содержимое документа или, если оно не задано, создать.
	 * Созданное содержимое добавляется в содержимое родительской настройки <tt>getParent().getContent()</tt>.
	 * @return - содержимое <tt>ContentFieldInfo</tt>.
	 */
	public ContentFieldInfo getContent()
	{
		// Created on the first call only, so it is added to the parent's content once. Requires a
		// parent whose content is not null. Children call this during init, so it exists before
		// clear or setRowInContent.
		if( content == null )
		{
			content = new ContentFieldInfo();
			getParent().getContent().add( content );
		}
		return content;
	}

	/**
	 * Получить дочернюю настройку Заполнения Полей по заданному имени тега. 
	 * @param name - имя настройки.
	 * @return - Настройка Заполнения Полей.
	 */
	public Tuning getChildTuning( String name )
	{
		Tuning tuning = null;
		if( name.equalsIgnoreCase( "field" ) )
			tuning = new ClearDocField();
		else if( name.equalsIgnoreCase( "table" ) )
			tuning = new ClearDocTable();
		return tuning;
	}

	/**
	 * Произвести очистку значений полей и строчки таблицы в документе.
	 * Очистка выполняется через дочерние классы <tt>ClearDocField</tt> и <tt>ClearDocTable</tt>.
	 */
	public void clear()
	{
		// Вызвать очистку для каждой дочерней настройки очистки
		Iterator<Tuning> it = getTunings();
		while( it.hasNext() )
		{
			Tuning tuning = it.next();
			// Children that do not implement Clear are skipped. getChildTuning creates only field
			// and table tunings, and both implement it.
			if( tuning instanceof Clear )
				((Clear) tuning).clear();
		}
	}

	/**
	 * Установить строку для всех дочерних настроек Очистки Документа. 
	 * @param row - строка в содержимом <tt>ContentFieldInfo</tt>. Нумерация начинается с нуля.
	 */
	public void setRowInContent( int row )
	{
		// The row is set on this content first, then passed to the children.
		getContent().setRow( row );
		super.setRowInContent( row );
	}
}
