/*
 * Describes a fixed set of document methods, each built from one row of the static table of name,
 * description and input type name. getMethodsInfo turns every row into an instance, and
 * getInputType looks a name up in the same table. Instances sort by name and print as their
 * description.
 */
package com.priretec.courier.doc;

import java.util.Vector;

/**
 * This class holds meta information for document methods.
 */
public class DocMethodInfo implements Comparable, IDocInfo
{
	//***************************************************************************
	//* constants
	//***************************************************************************

	/** string all documents */
	public static final String ALL_DOC = "AllDocuments";

	/**
	 *  Static array of pre-defined-methods:
	 * [i][0] - name, [i][1] - description, [i][2] - input type name
	 * (BOOL, DATE, DOCTYPE or null).
	 */
	private final static String[][] info =
	{
				{
				"isReadOnly", "Документ доступен только для чтения", "BOOL"}
				,
				{
				"hasAttach", "Документ имеет вложения", "BOOL"}
				,
				{
				"isSigned", "Документ подписан", "BOOL"}
				,
				{
				"isChecked", "Документ проверен", "BOOL"}
				,
				{
				"isPrinted", "Документ напечатан", "BOOL"}
				,
				{
				"isExported", "Документ был экспортирован", "BOOL"}
				,
				{
				"isAllSigned", "Документ подписан всеми", "BOOL"}
				,
				{
				"getCreateDate", "Дата создания", "DATE"}
				,
				{
				"getRegisterDate", "Дата регистрации", "DATE"}
				,
				{
				"getLastModifyDate", "Дата последнего изменения", "DATE"}
				,
				{
				"getLastPrintDate", "Дата печати", "DATE"}
				,
				{
				"getLastExportDate", "Дата экспорта", "DATE"}
				,
				{
				"getOwner", "Владелец", null}
				,
				{
				"getOrg", "Организация", null}
				,
				{
				"getState", "Статус", null}
				,
				{
				"getName", "Наименование документа", null}
				,
				{
				"getType", "Тип документа", "DOCTYPE"}
				,
				{
				ALL_DOC, "Выводить все документы", null}
	};

	//***************************************************************************
	//* members
	//***************************************************************************

	/** doc method name */
	private String name;

	/** doc method description (name)*/
	private String desc;

	/** doc method field type */
	private DocMethodType type;

	//***************************************************************************
	//* constructors
	//***************************************************************************

	public DocMethodInfo(String[] inf)
	{
		// Uses only the first two columns; the input type in the third column is read separately
		// through getInputType.
		this(inf[0], inf[1]);
	}

	public DocMethodInfo(String method, String dsc)
	{
		this.name = method;
		this.desc = dsc;
		// The ALL_DOC entry gets no type, while every other name has its type looked up by method
		// name; a null method throws NullPointerException here.
		if (method.equals(ALL_DOC))
			this.type = null;
		else
			this.type = DocMethodType.getType(method);
	}

	//***************************************************************************
	//* accessing methods
	//***************************************************************************

	public String getName()
	{
		return this.name;
	}

	public String getDesc()
	{
		return this.desc;
	}

	public DocFieldType getType()
	{
		return this.type;
	}

	//***************************************************************************
	//* utility methods
	//***************************************************************************

	public String toString()
	{
		return getDesc();
	}

	/** returns description of method's input type */
	public static String getInputType(String method)
	{
		// Scans in table order, so the first row with a matching name wins: getCreateDate gives
		// DATE, getOwner gives the null stored in its row, and an unknown name falls through to
		// null, so a null result does not tell these two cases apart.
		for (int i = 0; i < info.length; i++)
			if (method.equals(info[i][0]))
				return info[i][2];
		return null;
	}

	/** returns all info as a vector */
	public static Vector getMethodsInfo()
	{
		// Builds new instances on each call, one per table row and in table order, so ALL_DOC
		// comes last.
		Vector v = new Vector();
		for (int i = 0; i < info.length; i++)
			v.add(new DocMethodInfo(info[i]));

		return v;
	}

	public int compareTo(Object o)
	{
	   // Orders by method name only; the argument must implement IDocInfo or a ClassCastException
	   // follows, which lets method and field infos be sorted together.
	   return name.compareTo(((IDocInfo)o).getName());
	}
}
