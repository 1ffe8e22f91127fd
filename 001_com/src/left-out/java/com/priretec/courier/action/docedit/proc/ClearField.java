/*
 * Clears a group of document fields when a trigger field holds a configured value. init reads the
 * trigger name, the expected value and the destination names from an XML element, and invoke
 * checks the trigger and blanks each destination.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Процедура для очистки поля или группы полей.
 * 
 *
 */
public class ClearField extends AbstractEditProc
{
	public String field;
	public String value;
	public List<String> destinations = new ArrayList<String>();
	
	/**
	 * Конструктор по умолчанию
	 */
	public ClearField()
	{
		super("Очистить поле");
	}
	/**
	 * Для наследников.
	 * @param name
	 */
	public ClearField(String name)
	{
		super(name);
	}
	//*********************************************************************************************
	public void init(Element xnode)
	{
		super.init(xnode);
		
		field = xnode.getAttribute("field");
		value = xnode.getAttribute("value");
		// getElementsByTagName matches dest elements at any depth below xnode, in document order,
		// and a dest with no field attribute yields an empty name.
		NodeList xlist = xnode.getElementsByTagName("dest");
		for(int i = 0; i < xlist.getLength();i++)
		{
			destinations.add(((Element)(xlist.item(i))).getAttribute("field"));
		}
	}
	//---------------------------------------------------------------------------------------------
	public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
	{
		// The match ignores case and trims only the field's value. For example, value "Y" matches
		// a field holding " y ", but a configured value with surrounding spaces can never match.
		if(dc.getField(field) == null || !dc.getField(field).getValue().trim().equalsIgnoreCase(value))
		{
			return;
		}
		for(String dest : destinations)
		{
			if(dc.getField(dest) == null) continue;
			
			// Destination names not found in dc are skipped.
			dc.getField(dest).setValue("");
		}
	}
	//*********************************************************************************************
}
