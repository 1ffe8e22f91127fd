package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

import org.xml.sax.Attributes;

/**
 * Класс для доп. проверок заявок на ТС версии 5.* 
 */
public class TCZayavFile5 extends MNSXMLFile50
{

		public String typeInfo = "";
		
		public TCZayavFile5(String filename, String shortName, MNSFormatCache mnsFormatCache)
		{
			super(filename, shortName, mnsFormatCache);
		}
		
		public TCZayavFile5(byte[] content, String shortName, MNSFormatCache mnsFormatCache)
		{
			super(content, shortName, mnsFormatCache);
		}
		
		@Override
		protected boolean guessFormatVersion()
		{
			//если версия не указана - считаем ее версией по умолчанию
			if (version == null || version.isEmpty()) version = "5.04";
			return true;
		}

		@Override
		protected void processStartElement(String sName, Attributes attrs)
		{
			   if (sName.equals("Файл"))
			   {
				   //корневой тег наконец-то встретился
				   String idFile = getAttrValueSafe(attrs, "ИдФайл");
				   // The version is overwritten from ВерсФорм at the root. schemaFileName is not
				   // set here and stays as the parent leaves it.
				   version = getAttrValueSafe(attrs, "ВерсФорм");
				   typeInfo = getAttrValueSafe(attrs, "ТипИнф");
				   if (!shortName.equalsIgnoreCase(idFile + ".xml"))
				   {
					   //Значение ИдФайл должно совпадать с именем файла без расширения!
					   errorLogger.logError(0, 0, "Значение ИдФайл [" + idFile + "] должно совпадать с именем файла " +
							    "без расширения!");
				   }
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
