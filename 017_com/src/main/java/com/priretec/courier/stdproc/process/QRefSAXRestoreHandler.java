/*
 * Applies dictionary change scripts while an XML document is parsed. A table or tableQRef start
 * tag selects the dictionary by name, maps its field descriptors by upper-cased name and opens its
 * table. Field elements collect values into the row map or, inside where, into the where list, and
 * closing insert, update, delete or deleteAll writes them. Every write lifts the dictionary's
 * read-only flag and restores it in finally, and database errors are rethrown as SAXParseException
 * with the parser location. An unknown dictionary name raises QRefNullException so the caller can
 * switch to another handler.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.common.AbstractSAXRestoreHandler;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.qref.upgrade.QRefXMLTags;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
   QRef content handler.
*/
public final class QRefSAXRestoreHandler
	extends AbstractSAXRestoreHandler
	implements QRefXMLTags, QRefSAXRestoreHandlerErrorMsg
{
	private FieldDesc currentField;
	private Dictionary currentDict;
	private DictionaryTable currentTable;
	private Map fieldDescMap;
	/**
	 * Row values are keyed by the FieldDesc objects taken from fieldDescMap, not by name; insert
	 * and update look them up with the descriptors returned by getFieldList.
	 */
	private final Map fields = new HashMap();

	public final void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException
	{
		if("table".equals(name) || "tableQRef".equals(name))
		{
			doStartTable(attrs);
		}
		else
			if("update".equals(name) || "delete".equals(name) || "insert".equals(name))
			{
				// Starting a change element drops values left over from the previous one.
				doClear();
			}
			else
				if("where".equals(name))
					inWhere = true;
				else
					if("field".equals(name))
						doStartField(attrs);
		clearText();
	}

	private void doStartField(Attributes attrs)
	{
		// Field elements outside a known dictionary leave currentField unchanged.
		if(null != currentDict)
		{
			// Upper-casing matches the keys built in doStartTable, so field names match regardless
			// of case.
			String key = attrs.getValue("name").toUpperCase();
			currentField = (FieldDesc)fieldDescMap.get(key);
		}
	}

	private void doClear()
	{
		fields.clear();
		whereFields.clear();
	}

	private void doStartTable(Attributes attrs) throws SAXParseException
	{
		String dicName = attrs.getValue("name");
		currentDict = QuickReferens.getDictionary(dicName);
		if(null == currentDict)
		{
			String msg = new StringBuffer()
				.append("Не найден справочник: ")
				.append(dicName)
				.toString();
			throw new QRefNullException(msg, locator);
		}

		fieldDescMap = new HashMap();
		FieldDesc[] fdlist = currentDict.getFieldList();
		for(int i = 0; i < fdlist.length; i++)
		{
			String key = fdlist[i].getName().toUpperCase();
			fieldDescMap.put(key, fdlist[i]);
		}
		try
		{
			currentTable = new DictionaryTable(currentDict);
		}
		catch(Exception ex)
		{
			throw new SAXParseException(new StringBuffer()
				.append("Ошибка открытия справочника: \"")
				.append(dicName)
				.append("\"") . toString(), locator, ex);
		}
	}

	private void testSaxParseException(Attributes attrs) throws SAXParseException
	{
		if(attrs != null)
			throw new SAXParseException("testCase", locator);
	}

	public final void endElement(String uri, String localName, String name) throws SAXException
	{
		// After tableQRef closes, every end tag is ignored until the next table start selects a
		// dictionary again.
		if(null == currentDict)
			return;
		if("tableQRef".equals(name))
		{
			currentDict = null;
			currentTable = null;
		}
		else
			if("where".equals(name))
			{
				inWhere = false;
			}
			else
				if("field".equals(name))
					doEndField();
				else
					if("insert".equals(name))
					{
						doInsert();
					}
					else
						if("delete".equals(name))
						{
							doDelete();
						}
						else
							if("update".equals(name))
							{
								doUpdate();
							}
							else
								if("deleteAll".equals(name))
								{
									doDeleteAll();
								}
		clearText();
	}

	private void doDelete() throws SAXParseException
	{
		DictField[] awhereFields = new DictField[whereFields.size()];
		whereFields.toArray(awhereFields);

		boolean ro = currentDict.isReadOnly();
		currentDict.setReadOnly(false);
		try
		{
			currentTable.delete(awhereFields);
		}
		catch(SQLException ex)
		{
			throw new SAXParseException("Ошибка удаления из справочника: ", locator, ex);
		}
		finally
		{
			currentDict.setReadOnly(ro);
		}

		// Only the where list is reset here; row values are dropped when the next change element
		// starts.
		whereFields.clear();
	}

	private void doDeleteAll() throws SAXParseException
	{
		boolean ro = currentDict.isReadOnly();
		currentDict.setReadOnly(false);
		try
		{
			currentTable.deleteAll();
		}
		catch(Exception ex)
		{
			throw new SAXParseException("Ошибка удаления из справочника: ", locator, ex);
		}
		finally
		{
			currentDict.setReadOnly(ro);
		}
	}

	private void doUpdate() throws SAXParseException
	{
		FieldDesc[] fdlist = currentDict.getFieldList();
		// Every column is passed in dictionary order. For example, with fields A, B and C and only
		// B given, the row becomes A="", B=value, C="".
		DictField[] afields = new DictField[fdlist.length];
		for(int i = 0; i < fdlist.length; i++)
		{
			DictField field = (DictField)fields.get(fdlist[i]);
			if(null == field)
				field = new DictField(fdlist[i], "");
			afields[i] = field;
		}
		DictField[] awhereFields = new DictField[whereFields.size()];
		whereFields.toArray(awhereFields);
		boolean ro = currentDict.isReadOnly();
		currentDict.setReadOnly(false);
		try
		{
			currentTable.update(awhereFields, afields);
		}
		catch(SQLException ex)
		{
			throw new SAXParseException("Ошибка обновления справочника: ", locator, ex);
		}
		finally
		{
			currentDict.setReadOnly(ro);
		}
		doClear();
	}

	private void doEndField()
	{
		// The value is the element's buffered text, which both start and end tags clear. Inside
		// where it becomes a condition; otherwise it replaces any earlier value for the same
		// field.
		DictField field = new DictField(currentField, text.toString());
		if(!inWhere)
			fields.put(currentField, field);
		else
			whereFields.add(field);
		currentField = null;
	}

	private void doInsert() throws SAXParseException
	{
		FieldDesc[] fdlist = currentDict.getFieldList();
		DictField[] afields = new DictField[fdlist.length];
		List keyFields = new ArrayList();
		for(int i = 0; i < fdlist.length; i++)
		{
			FieldDesc fd = fdlist[i];
			// When no key is defined, every field counts as a key, so the row is skipped only if
			// all its values already match an existing row.
			if(!currentDict.isKeyExist() || fd.isKey())
				keyFields.add(fd);
			DictField field = (DictField)fields.get(fd);
			if(null == field)
				field = new DictField(fd, "");
			afields[i]=field;
		}

		String keyNames[] = new String[keyFields.size()];
		String keyValues[] = new String[keyNames.length];
		int i = 0;
		for(Iterator it = keyFields.iterator(); it.hasNext();)
		{
			FieldDesc fd = (FieldDesc)it.next();
			keyNames[i] = fd.getName();
			DictField field = (DictField)fields.get(fd);
			if(null != field)
				keyValues[i]=field.getObject() + "";
			else
				keyValues[i]="";
			i++;
		}

		boolean ro = currentDict.isReadOnly();
		currentDict.setReadOnly(false);
		try
		{
			// The row is inserted only when no existing row has these key values, so replaying the
			// same insert does not duplicate it. For example, key ID with value 5 selects ID="5"
			// and inserts only if nothing is found.
			ResultSet rs = currentTable.select(keyNames, keyValues, false);
			boolean exists =false;
			try
			{
				exists = rs.next();
			}
			finally
			{
				// Closing the statement frees the result set even when next() throws.
				if(null != rs)
					rs.getStatement().close();
			}
			if(!exists)
				currentTable.insert(afields);
		}catch(SQLException ex)
		{
			throw new SAXParseException("Ошибка добавления в справочник: ", locator, ex);
		}
		finally
		{
			currentDict.setReadOnly(ro);
		}
		// The where list is not cleared here.
		fields.clear();
	}

	  /**
	   * Dumps the current parse state for debugging.
	   */
	  public final String toString()
	  {
	    return new StringBuffer()
	      .append("QRefSAXRestoreHandler{\n currentField=")
	      .append(currentField)
	      .append("\n, currentDict=")
	      .append(currentDict)
	      .append("\n, currentTable=")
	      .append(currentTable)
	      .append("\n , fieldDescMap=")
	      .append(fieldDescMap)
	      .append("\n , fields=")
	      .append(fields)
	      .append('}')
	      .toString();
	  }
	  
}
