/*
 * JAXB-bound reference that holds one value, written and read as the fileName attribute. The
 * no-argument constructor lets JAXB create it while unmarshalling, and the other constructor sets
 * the name for marshalling.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Ссылка описания пакета на файл содержимого документа в архиве.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TagFileName
{
	@XmlAttribute
	protected String fileName;

	public TagFileName()
	{
	}

	public TagFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}
}
