/*
 * Builds a table column description for folder views from an XML file named after a document type.
 * getTableForm reads each column element, and addColumn resolves its attrib to a public
 * no-argument getter on the Doc class through reflection. The names Vector keeps the display
 * order. The fields Hashtable maps each name to its getter and tooltip. Callers read columns by
 * index through getColumnName, then look up the getter or tooltip by that name.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.view.docview.ditable.column.DocAttributeTableColumn;
import com.priretec.util.ConfigProp;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//---------------------------------------------------------------------------------------
//
// Описание колонок таблицы папки. По нему, при создании таблицы, 
// создаются колонки, имена методов для доступа к инфе у Doc и видимые имена этих
// колонок
//
//---------------------------------------------------------------------------------------
public class FolderDocTableForm {
	//collections
	private Vector names = new Vector();//vector of String
	/**
	 * Keyed by column name, so a duplicate name overwrites the earlier entry while names still
	 * lists the name twice, and both positions then report the last column's getter and tooltip.
	 */
	private Hashtable fields = new Hashtable();//hashtable of ColumnInfo
	//static constants
	static Class docClass;
	
	//-----------------------------------------------------------------------------------
	//
	//
	//public methods 
	//
	//
	//------------------------------------------------------------------------------------
	public static FolderDocTableForm getTableForm(String typeSystemName)
		throws Exception
	{
		// The default relative directory "config/DocTable" (with the platform separator) is used
		// only when the default configuration has no FolderTableFormDir property.
		String path = 
		"config" + File.separator + "DocTable";
		// The property value replaces the whole directory, so a typeSystemName of X is read from
		// "<dir>/X.table".
		path = ConfigProp.getDefaultConfig().getProperty("FolderTableFormDir", path);
		//-------------------------
		Document xdoc = DOMTools.createDocument(false,
			new File(path, typeSystemName + ".table") );
		// Any parse or missing-file failure comes out of DOMTools as an exception before any
		// column is added, so no partial form is returned.
		Element xroot = xdoc.getDocumentElement();
		// getElementsByTagName matches column elements at any depth below the root, in document
		// order, and that order becomes the column order.
		NodeList xlist = xroot.getElementsByTagName("column");
		FolderDocTableForm form = new FolderDocTableForm();
		// A file with no column elements yields a form with zero columns.
		for ( int i = 0, n = xlist.getLength(); i < n; i++)
		{
			// A missing attribute comes back from DOM as an empty string rather than null, so an
			// absent attrib makes getMethod fail and aborts the whole load.
			Element xnode = (Element)xlist.item(i);
			form.addColumn(
				xnode.getAttribute("name"), 
				xnode.getAttribute("attrib"),
				xnode.getAttribute("toolTip")
				);
		}
		return form;
	}

	//-----------------------------------------------------------------------------------
	//
	//
	//package methods 
	//
	//
	//------------------------------------------------------------------------------------
	FolderDocTableForm(){}
	//-----------------------------------------------------------------------------------
	void addColumn(String name, String attrib, String toolTip)
		throws Exception
	{
		// The name is appended before the getter lookup, so if getMethod throws, names already
		// holds an entry with no matching ColumnInfo.
		names.addElement(name);
		// The Doc class is loaded once into the static docClass and reused. Passing null parameter
		// types asks for a public method with no arguments, and NoSuchMethodException propagates
		// to the caller.
		fields.put(name, new ColumnInfo(
			(docClass != null ? docClass : (docClass = loadClass("com.priretec.courier.doc.Doc"))
			).getMethod(attrib, null),
			toolTip
			));
	}
	
	//-----------------------------------------------------------------------------------
	//
	//
	//public methods 
	//
	//
	//------------------------------------------------------------------------------------
	public int getColumnsCount(){ return names.size();}
	//-----------------------------------------------------------------------------------
	public String getColumnName(int column)
	{ return (String)names.elementAt(column);}
	//-----------------------------------------------------------------------------------
	public String getColumnToolTip(String cname)
	{ 
		// Returns null for an unknown column name.
		ColumnInfo cinfo = (ColumnInfo)fields.get(cname);
		return cinfo != null ? cinfo.toolTip : null;
	}
	//-----------------------------------------------------------------------------------
	public Method getAttrib(String cname)
	{
		// Returns null for an unknown column name, so callers must check before invoking the
		// getter.
		ColumnInfo cinfo = (ColumnInfo)fields.get(cname);
		return cinfo != null ? cinfo.method : null;
	}
	//-----------------------------------------------------------------------------------
	/**
	 * The columns as attribute columns, by name in column order.
	 */
	public Map<String, DocAttributeTableColumn> getFields()
	{
		// LinkedHashMap keeps column order. A duplicate name keeps its first position but takes
		// the last value written.
		Map<String, DocAttributeTableColumn> result = new LinkedHashMap<String, DocAttributeTableColumn>();
		for (int i = 0; i < getColumnsCount(); i++) {
			String name = getColumnName(i);
			// Each column's attribute is the getter's method name, so an attrib "getTitle" becomes
			// the attribute name "getTitle".
			result.put(name, new DocAttributeTableColumn(name, getAttrib(name).getName(), getColumnToolTip(name)));
		}
		return result;
	}
	//-----------------------------------------------------------------------------------
	/**
	 * A form without columns.
	 */
	public static FolderDocTableForm createEmpty()
	{
		// getFields on this form returns an empty map.
		return new FolderDocTableForm();
	}
	//-----------------------------------------------------------------------------------
	static Class loadClass(String className)
	{
		// Class.forName uses the caller's class loader and initialises the class.
		try {
			try {
				return Class.forName(className);
			} catch (java.lang.ClassNotFoundException x) {
				// A missing class is turned into NoClassDefFoundError with the original exception
				// as its cause.
				throw new java.lang.NoClassDefFoundError().initCause(x);
			}
		} catch (Throwable e) {
			// Every Throwable, including the error built above, is rethrown unchanged through
			// rethrow.
			throw rethrow(e);
		}
	}
	//-----------------------------------------------------------------------------------
	private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// The cast to the type variable is erased, so it never fails at run time. Because T is
		// inferred as an unchecked type at the call site, a checked Throwable leaves without a
		// throws clause. The RuntimeException return type only lets callers write "throw
		// rethrow(e)".
		throw (T)t;
	}
	//-----------------------------------------------------------------------------------
	//
	//support class
	//
	//-----------------------------------------------------------------------------------
	static class ColumnInfo 
	{
		/**
		 * Public no-argument getter on Doc that supplies this column's value.
		 */
		Method method;
		String toolTip;

		ColumnInfo(Method method, String toolTip)
		{
			this.method = method;
			this.toolTip = toolTip;
		}
	}

	
}
