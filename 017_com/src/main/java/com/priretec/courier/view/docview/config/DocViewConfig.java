package com.priretec.courier.view.docview.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly. The root element docViewConfig holds a list of tab elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
"tab"
})
@XmlRootElement(name = "docViewConfig")
public class DocViewConfig
{

	@XmlElement(required = true)
	protected List<TabConfig> tab;

	/**
	 * Gets the value of the tab property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
	 * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
	 * the tab property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTab().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link TabConfig }
	 * 
	 */
	public List<TabConfig> getTab()
	{
		// The list is created on demand, so callers never get null even when no tab element was
		// read. The list returned is the live one.
		if (tab == null)
		{
			tab = new ArrayList<TabConfig>();
		}
		return this.tab;
	}

}
