package com.priretec.courier.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Читает версию формата (атрибут ВерсФорм элемента Файл) из XML-файла отчетности.
 */
public class VersFormXMLGetter extends DefaultHandler
{
	private String versForm = null;

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (versForm == null && "Файл".equals(qName))
		{
			versForm = attributes.getValue("ВерсФорм");
		}
	}

	public String getVersForm()
	{
		return versForm;
	}
}
