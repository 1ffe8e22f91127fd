/*
 * Holds one tab entry from the configuration XML, bound by JAXB to the required type, visible and
 * index attributes, all kept as text.
 */
package com.priretec.courier.view.docview.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tabConfig")
public class TabConfig
{

	@XmlAttribute(required = true)
	protected String type;
	@XmlAttribute(required = true)
	protected String visible;
	/**
	 * DocViewConfigFactory parses index as an integer and visible as a boolean when it applies
	 * this entry to a panel factory.
	 */
	@XmlAttribute(required = true)
	protected String index;

	public String getType()
	{
		return type;
	}

	public void setType(String value)
	{
		this.type = value;
	}

	public String getVisible()
	{
		return visible;
	}

	public void setVisible(String value)
	{
		this.visible = value;
	}

	public String getIndex()
	{
		return index;
	}

	public void setIndex(String value)
	{
		this.index = value;
	}

}
