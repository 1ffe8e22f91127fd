/*
 * JAXB-bound subject record: the two fields map to XML attributes named after the fields,
 * systemName and type. The constructor sets them and the getters read them back, and the
 * no-argument constructor lets JAXB create the object while unmarshalling.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Субъект описания пакета (отправитель, получатель, система отправителя): код и тип субъекта.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SubjectType
{
	@XmlAttribute
	protected String systemName;
	@XmlAttribute
	protected String type;

	public SubjectType()
	{
	}

	public SubjectType(String systemName, String type)
	{
		this.systemName = systemName;
		this.type = type;
	}

	public String getSystemName()
	{
		return systemName;
	}

	public String getType()
	{
		return type;
	}
}
