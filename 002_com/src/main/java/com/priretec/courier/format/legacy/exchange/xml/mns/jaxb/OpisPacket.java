package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Описание пакета (packageDescription.xml в пакете налогового формата): идентификаторы
 * документооборота и транзакции, версия формата.
 */
@XmlRootElement(name = "packageDescription")
@XmlAccessorType(XmlAccessType.FIELD)
public class OpisPacket
{
	@XmlAttribute
	protected String documentsID;
	@XmlAttribute
	protected String transactionTypeID;
	@XmlAttribute
	protected String formatVersion;

	public String getDocumentsID()
	{
		return documentsID;
	}

	public String getTransactionTypeID()
	{
		return transactionTypeID;
	}

	public String getFormatVersion()
	{
		return formatVersion;
	}
}
