package com.priretec.courier.stdproc.check;

/**
 * Свойства проверки
 * @bean.class Attributes
 * @pbean.bean Attributes
 * @pbean.bean.property attType
 * @pbean.property.name Тип
 * @pbean.bean.property attTypeName
 * @pbean.property.name Имя типа
 * @pbean.bean.property fieldCh
 * @pbean.property.name Поле
 * @pbean.constructor 
 */

public class Attributes
{

	/**
	 * Тип вложения
	 * @pbean.property.name Тип
	 */
	protected java.lang.String attType = "";

	/**
	 * Имя типа
	 * @pbean.property.name Имя типа
	 */
	protected java.lang.String attTypeName = "";

	/**
	 * Поле проверки вложения
	 * @pbean.property.name Поле
	 */
	protected java.lang.String fieldCh = "";

	/**
	 * @pbean.constructor
	 */
	public Attributes (java.lang.String _attType, java.lang.String _attTypeName, java.lang.String _fieldCh)
	{
		// Stores the arguments as given, so a null replaces the empty-string default. CheckAttach
		// passes DOM attribute values here, and those are empty strings when the attribute is
		// absent.
		attType = _attType;
		attTypeName = _attTypeName;
		fieldCh = _fieldCh;

	}

	/**
	 * @pbean.constructor
	 */
	public Attributes ()
	{
	}

	/**
	 * Геттер
	 * @pbean.getter attType
	 * @return
	 */
	public java.lang.String getAttType ()
	{
		return attType;
	}

	/**
	 * Сеттер
	 * @pbean.setter attType
	 * @param _attType
	 */
	public void setAttType (java.lang.String _attType)
	{
		this.attType = _attType;
	}

	/**
	 * Геттер
	 * @pbean.getter attTypeName
	 * @return
	 */
	public java.lang.String getAttTypeName ()
	{
		return attTypeName;
	}

	/**
	 * Сеттер
	 * @pbean.setter attTypeName
	 * @param _attTypeName
	 */
	public void setAttTypeName (java.lang.String _attTypeName)
	{
		this.attTypeName = _attTypeName;
	}

	/**
	 * Геттер
	 * @pbean.getter fieldCh
	 * @return
	 */
	public java.lang.String getFieldCh ()
	{
		return fieldCh;
	}

	/**
	 * Сеттер
	 * @pbean.setter fieldCh
	 * @param _fieldCh
	 */
	public void setFieldCh (java.lang.String _fieldCh)
	{
		// fieldCh names the document field that CheckAttach compares with "1" to decide whether
		// this attach type is required.
		this.fieldCh = _fieldCh;
	}
}
