/*
 * Shortens the string values of configured document fields and table columns to a maximum length
 * each time the edit link is invoked. init turns every "field" element into a name-to-length
 * entry, and both invoke overloads ignore their access and position arguments and run the same
 * pass over those entries. A name containing a dot addresses a table column in every row, any
 * other name a plain document field.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Усечение текста полей перед добавлением или редактированием
 */
public class Truncate extends AbstractEditProc implements IExtEditLink {
  /**
   * Fallback length for a field whose length attribute does not parse as an integer, for example
   * an empty attribute gives 250.
   */
  int length = 250;
  /**
   * Keys are the configured names, with "table.column" form for table columns, and values are
   * Integer lengths; a repeated name replaces the earlier length.
   */
  Hashtable fields = new Hashtable();

  public Truncate() {
    super("Усечение текста полей до заданной длины");
  }
  public void init(Element xnode) {
    super.init(xnode);
    NodeList xlist = xnode.getElementsByTagName("field");
    int count = xlist.getLength();
    for( int i=0; i<count; i++ ) {
      Element xField = (Element)xlist.item(i);
      String name = xField.getAttribute("name");
      String size = xField.getAttribute("length");
      Integer len;
      try {
        len = new Integer(size);
      } catch( NumberFormatException exc ) {
        len = new Integer(length);
      }
      fields.put(name, len);
    }
  }
  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    tranceteFields(dc);
  }
  public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
    tranceteFields(dc);
  }
  private void tranceteFields(DocContent dc) {
    Enumeration e = fields.keys();
    while(e.hasMoreElements()) {
      String name = (String)e.nextElement();
      int len = ((Integer)fields.get(name)).intValue();
      // The name is split at its first dot, so "items.note" reads column "note" of table "items".
      int point = name.indexOf('.');
      if( point >= 0 ) {
        String column = name.substring(point+1);
        name = name.substring(0, point);
        IDocTable table = dc.getTable(name);
        int rows = table.getRowCount();
        for( int i=0; i<rows; i++ ) {
          Object value = table.getValue(i, column);
          // Non-string cell values are left as they are; with a length of 10, a 12-character
          // string keeps its first 10 characters.
          if( value instanceof String &&
              ((String)value).length() > len)
          {
            table.setValue(((String)value).substring(0, len), i, column);
          }
        }
      } else {
        DocField field = dc.getField(name);
        String value = field.getValue();
        // A null field value is skipped rather than truncated.
        if( value != null && value.length() > len) {
          field.setValue(value.substring(0, len));
        }
      }
    }
  }

}
