package com.priretec.courier.view.docview.sign;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element signTableForm holds the list of column elements of the sign table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
"column"
})
@XmlRootElement(name = "signTableForm")
public class SignTableForm
{

	@XmlElement(required = true)
	protected List<Column> column;

	/**
	 * The live list of columns, created on demand.
	 */
	public List<Column> getColumn()
	{
		if (column == null)
		{
			column = new ArrayList<Column>();
		}
		return this.column;
	}

}
