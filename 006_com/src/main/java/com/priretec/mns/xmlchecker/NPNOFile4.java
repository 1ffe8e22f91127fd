package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

import org.xml.sax.Attributes;

/**
 * Класс допроверки корневого тега налогового документа с версией 4.*.
 */

public class NPNOFile4 extends MNSXMLFile401
{
	public String typeInfo = "";
	
	public NPNOFile4(String filename, String shortName, MNSFormatCache mnsFormatCache)
	{
		super(filename, shortName, mnsFormatCache);
	}
	
	public NPNOFile4(byte[] content, String shortName, MNSFormatCache mnsFormatCache)
	{
		super(content, shortName, mnsFormatCache);
	}
	
	@Override
	protected void processStartElement(String sName, Attributes attrs)
	{
		   if (sName.equals("Файл"))
		   {
			   //корневой тег наконец-то встретился
			   String idFile = getAttrValueSafe(attrs, "ИдФайл");
			   version = getAttrValueSafe(attrs, "ВерсФорм");
			   typeInfo = getAttrValueSafe(attrs, "ТипИнф");
			   // The comparison ignores case. Row and column are 0 because the error concerns the
			   // file name, not a place in the text.
			   if (!shortName.equalsIgnoreCase(idFile + ".xml"))
			   {
				   //Значение ИдФайл должно совпадать с именем файла без расширения!
				   errorLogger.logError(0, 0, "Значение ИдФайл [" + idFile + "] должно совпадать с именем файла " +
						    "без расширения!");
			   }
			   //имя XSD-схемы строится из типа информации и версии формата
			   schemaFileName = typeInfo + "_" + version + ".xsd";
		   }
	}

	@Override
	protected void processEndElement(String parent, String sName, String value)
	{
		
	}	

	@Override
	public boolean checkDocPeriod(MNSXML40DocHeader dh)
	{
		return true;
	}
}
