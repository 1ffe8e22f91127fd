package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.tools.FieldInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Класс настройки Очистки поля документа.
 */
class ClearDocField extends AbstactTuning implements Clear
{
	FieldInfo field;

	/**
	 * Методом получения дочерних настроек является вспомогательный метод <tt>getChildTuning</tt>.
	 * @return в настоящее время возвращается <tt>null</tt>.
	 */
	public Tuning getChildTuning( String name )
	{
		return null;
	}

	/**
	 * Создать поле в содержании, в которое будет произведена очистка.
	 * @param xReader - описание настройки в формате <tt>DOM</tt>.
	 */
	public void init( Node xReader )
	{
		// getAttribute returns an empty string when the attribute is absent. This init replaces
		// the inherited one, so nested elements are not read.
		String fieldName = ((Element) xReader).getAttribute( "name" );

		field = new FieldInfo( fieldName );
		// getContent resolves through the parent, so the field goes into the parent ClearDoc's
		// content.
		getContent().add( field );
	}

	/**
	 * Произвести очистку значения поля в документе.
	 */
	public void clear()
	{
		// Requires init to have run first; until then field is null.
		field.setValue( "" );
		changeDocContent();
	}
}
