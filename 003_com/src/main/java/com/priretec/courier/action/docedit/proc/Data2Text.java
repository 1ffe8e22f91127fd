/*
 * Splits a date string from the source field into a day-plus-month-name text and a four-digit
 * year, writing them to two other fields; init must run first to read the three field names from
 * the XML element's attributes.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

public class Data2Text extends AbstractEditProc
{
	private String src;
	private String resd;
	private String resy;
	
	public Data2Text()
	{
		super("Преобразование даты в строки");
	}
	
	public void init(Element xnode)
	{
		super.init(xnode);
		src=xnode.getAttribute("source");
		resd=xnode.getAttribute("fielddata");
		resy=xnode.getAttribute("fieldyear");
	}   
	/**
	 * Maps only a two-digit, zero-padded month such as "03" to its Russian genitive name
	 * ("марта"); "3", "13" or any other text gives an empty string.
	 */
	public String numb2Month(String nmonth){
		if(nmonth.equals("01"))
			return "января";
		if(nmonth.equals("02"))
			return "февраля";
		if(nmonth.equals("03"))
			return "марта";
		if(nmonth.equals("04"))
			return "апреля";
		if(nmonth.equals("05"))
			return "мая";
		if(nmonth.equals("06"))
			return "июня";
		if(nmonth.equals("07"))
			return "июля";
		if(nmonth.equals("08"))
			return "августа";
		if(nmonth.equals("09"))
			return "сентября";
		if(nmonth.equals("10"))
			return "октября";
		if(nmonth.equals("11"))
			return "ноября";
		if(nmonth.equals("12"))
			return "декабря";
		return "";
		
	}
	public void invoke(IEditActionAccess access,DocContent dc,String fieldName)
	{
		String s=dc.getField(src).getValue();
		// An empty source leaves both target fields untouched; otherwise the value must be shaped
		// dd.mm.yyyy, since a string shorter than ten characters makes substring throw.
		if (s.equals(""))
			return;
		System.out.println(s.length());
		dc.getField(resd).setValue(s.substring(0,2)+" "+numb2Month(s.substring(3,5)));
		dc.getField(resy).setValue(s.substring(6, 10));
	}
}
