/*
 * Describes which document fields a type shows as table columns, loaded from that type's
 * table-view XML. getTableForm reads the name, field and toolTip attributes of each column element
 * in document order. addColumn records each name in that order and maps it to the field's info and
 * tooltip. Lookups by column name return null for an unknown name, and getFields turns the form
 * into field-column objects keyed by name.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.courier.view.docview.ditable.column.DocFieldTableColumn;
import com.priretec.util.xml.DOMTools;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocTableForm {
	public static DocTableForm getTableForm(DocType type) throws Exception {
		DocTableForm form = null;
		// The stream is opened before the try, so the finally closes it whether or not parsing
		// succeeds.
		InputStream inputStream = DescriptorReader.getInstance(type).getTableView(type.getID());
		try {
			Document xdoc = DOMTools.createDocument(false, inputStream);
			Element xroot = xdoc.getDocumentElement();
			// getElementsByTagName matches column elements at any depth below the root.
			NodeList xlist = xroot.getElementsByTagName("column");
			form = new DocTableForm(type);
			for (int i = 0, n = xlist.getLength(); i < n; i++) {
				Element xnode = (Element) xlist.item(i);
				// DOM getAttribute returns an empty string for a missing attribute.
				form.addColumn(
					xnode.getAttribute("name"),
					xnode.getAttribute("field"),
					xnode.getAttribute("toolTip")
				);
			}
		} finally {
			inputStream.close();
		}
		return form;
	}


    /******************************************************************************************
    ** ColumnInfo
    **
    ******************************************************************************************/

	static class ColumnInfo {
		DocFieldInfo info;
		String toolTip;

		ColumnInfo(DocFieldInfo info, String tip) {
			this.info = info;
			this.toolTip = tip;
		}
	}


    /******************************************************************************************
    ** DocTableForm
    **
    ******************************************************************************************/

	private Vector names = new Vector();
	private Hashtable fields = new Hashtable();
	private DocType docType;

	DocTableForm(DocType t) {
		docType = t;
	}

	void addColumn(String name, String field, String toolTip) {
		// A repeated name appears twice in names, but its map entry is replaced, so both positions
		// use the later definition.
		names.addElement(name);
		fields.put(name, new ColumnInfo(docType.getFieldInfo(field), toolTip));
	}

	public int getColumnsCount() {
		return names.size();
	}

	public String getColumnName(int column) {
		return (String) names.elementAt(column);
	}

	public String getFieldToolTip(String cname) {
		ColumnInfo cinfo = (ColumnInfo) fields.get(cname);
		return (cinfo != null) ? cinfo.toolTip : null;
	}

	public DocFieldInfo getFieldInfo(String cname) {
		ColumnInfo cinfo = (ColumnInfo) fields.get(cname);
		return (cinfo != null) ? cinfo.info : null;
	}

	public String getFieldName(String cname) {
		DocFieldInfo finfo = getFieldInfo(cname);
		return (finfo != null) ? finfo.getName() : null;
	}

	public DocFieldType getFieldType(String cname) {
		DocFieldInfo finfo = getFieldInfo(cname);
		return (finfo != null) ? finfo.getType() : null;
	}

	/**
	 * The columns as field columns, by name in column order.
	 */
	public Map<String, DocFieldTableColumn> getFields() {
		Map<String, DocFieldTableColumn> result = new LinkedHashMap<String, DocFieldTableColumn>();
		for (int i = 0; i < getColumnsCount(); i++) {
			String name = getColumnName(i);
			DocFieldTableColumn column = new DocFieldTableColumn(name, getFieldName(name), getFieldToolTip(name));
			DocFieldType type = getFieldType(name);
			// A column whose field is unknown gets Object as its class.
			column.setColumnClass(type != null ? type.getObjectClass() : Object.class);
			result.put(name, column);
		}
		return result;
	}

	/**
	 * A form of the type without columns.
	 */
	public static DocTableForm createEmpty(DocType type) {
		return new DocTableForm(type);
	}
}
