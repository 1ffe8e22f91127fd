/*
 * JAXB binds a column element's four attributes to these string fields by field access. Only type
 * is marked required, and an absent optional attribute leaves its field null.
 */
package com.priretec.courier.view.docview.sign;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One column element: its type (a SignTableColumns name), header, tool tip and visibility.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "column")
public class Column
{

	@XmlAttribute(required = true)
	protected String type;
	@XmlAttribute
	protected String name;
	@XmlAttribute
	protected String toolTip;
	/**
	 * Kept as raw attribute text rather than a boolean, so whoever reads this object decides how
	 * to interpret it.
	 */
	@XmlAttribute
	protected String visible;

	public String getType()
	{
		return type;
	}

	public void setType(String value)
	{
		this.type = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getToolTip()
	{
		return toolTip;
	}

	public void setToolTip(String value)
	{
		this.toolTip = value;
	}

	public String getVisible()
	{
		return visible;
	}

	public void setVisible(String value)
	{
		this.visible = value;
	}

}
