/*
 * Disables editing of a group of fields when a trigger field holds a configured value. init reads
 * the trigger name, value and dest names from XML, and invoke applies them through
 * IEditActionAccess; SetOtherEditable reuses this configuration.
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
 * Процедура, делающая группу полей нередактируемой.
 * 
 *
 */
public class SetOtherNotEditable extends AbstractEditProc
{
	public String field;
	public String value;
	/**
	 * Holds one name per dest element, filled by init and read by the subclass too.
	 */
	public List<String> destination = new ArrayList<String>();

	/**
	 * Конструктор
	 */
	public SetOtherNotEditable()
	{
		super("Установка нередактируемости поля");
	}
	//******************************************************************************************
	public void init(Element xnode)
	{
		super.init(xnode);
		
		field = xnode.getAttribute("field");
		value = xnode.getAttribute("value");
		NodeList xlist = xnode.getElementsByTagName("dest");
		for(int i = 0; i < xlist.getLength();i++)
		{
			destination.add(((Element)(xlist.item(i))).getAttribute("field"));
		}
	}
	//---------------------------------------------------------------------------------------------
	public void invoke(IEditActionAccess acc,DocContent dc, String fieldName)
	{
		// The trigger field is read before the empty-list check, so it must exist in dc on every
		// call. The match is exact, unlike the trimmed, case-insensitive one in ClearField.
		String s = dc.getField(field).getValue();
		int n = destination.size();
		if(n == 0) return;
		if(s.equals(value))
		{
			for(String fieldToSet : destination)
				acc.setEnabled(fieldToSet, false);
		}
	}
	//******************************************************************************************
}
