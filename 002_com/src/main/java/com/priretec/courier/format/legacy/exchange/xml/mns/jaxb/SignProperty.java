package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Подпись документа в описании пакета: файл подписи в архиве и роль подписанта.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignProperty
{
	@XmlAttribute
	protected String fileName;
	@XmlAttribute
	protected String role;

	public SignProperty()
	{
	}

	public SignProperty(String fileName, String role)
	{
		this.fileName = fileName;
		this.role = role;
	}

	public String getFileName()
	{
		return fileName;
	}
}
