/*
 * Binds a tableform XML element whose column children unmarshal into a list of column
 * descriptions. On first use, the base class builds a lookup map from that list, keyed by column
 * name.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.view.docview.ditable.column.DefaultDocAttributeTableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <code>DefaultFieldsDocTableForm</code> - class for document table
 */
@XmlRootElement(name = "tableform")
public class DefaultFieldsDocTableForm extends AbstractDocTableForm<DefaultDocAttributeTableColumn>
{
	
	/**
	 * List of column information (FolderFieldInfo)
	 */
	@XmlElement(name = "column")
	private List<DefaultDocAttributeTableColumn> fieldList = new ArrayList<DefaultDocAttributeTableColumn>();

	@Override
	protected void initFieldsMap()
	{
		// The map is rebuilt from scratch; if two columns share a name, the later one in the list
		// wins.
		fields = new HashMap<String, DefaultDocAttributeTableColumn>();
		Iterator<DefaultDocAttributeTableColumn> it = fieldList.iterator();
		while (it.hasNext())
		{
			addColumnInfo(it.next());
		}
	}

	/**
	 * Return field list (FieldInfo)
	 * 
	 * @return field list
	 */
	public List<DefaultDocAttributeTableColumn> getFieldList()
	{
		return fieldList;
	}

}
