/*
 * Adds electronic-exchange header fields to the base header reader through its extra start-element
 * hook.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

import org.xml.sax.Attributes;

public class UchEDOHeaderReader extends MNSXMLHeaderReader
{
	public String operatorEDO;
	public String abonentEDO;

	public UchEDOHeaderReader(MNSFormatCache formatCache)
	{
		super(formatCache);
	}
	
	@Override
	protected void processExtraStartElement(String sName, Attributes attrs)
	{
		   if (sName.equals("ОперЭДО"))
		   {
				senderINN = getAttrValue(attrs, "ИННЮЛ");
				operatorEDO = getAttrValue(attrs, "ИдОперЭДО");
		   }
		   else if (sName.equals("УчастЭДО"))
		   {
				abonentEDO= getAttrValue(attrs, "ИдУчастЭДО");
		   }
		   else if (sName.equals("ЮЛ"))
		   {
				// ЮЛ and ИП both write inn, so whichever element comes later in the document wins.
				inn = getAttrValue(attrs, "ИННЮЛ");
		   }
		   else if (sName.equals("ИП"))
		   {
				inn = getAttrValue(attrs, "ИННФЛ");
		   }
	}
	

}
