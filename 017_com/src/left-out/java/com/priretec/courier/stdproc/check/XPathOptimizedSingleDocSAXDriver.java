/*
 * Turns one DocContent into SAX events for a flat XML tree. generateDocument wraps everything in a
 * "doc" element: first one element per persistent field with a non-empty value, then one element
 * per table. Each table holds a "row" element per row, with an element per non-empty cell. Element
 * names are taken directly from field, table and column names, and values become character events.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.contents.DocTableContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.TableColumnType;
import com.priretec.courier.format.xml.DocXMLTags;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Iterator;

import org.xml.sax.SAXException;

public class XPathOptimizedSingleDocSAXDriver extends AbstractSAXDriver implements DocXMLTags {
	private static final String TAG_DOC = "doc";
	/**
	 * Set once by the constructor; every generate method reads from it.
	 */
	private DocContent dc;
	
	public XPathOptimizedSingleDocSAXDriver(DocContent _dc) {
		dc = _dc;	
	}
	
	protected void generateDocument() throws SAXException {
		getContentHandler().startElement("",TAG_DOC,TAG_DOC,EMPTY_ATTRIBUTES);
		generateFields();
		generateTables();
		getContentHandler().endElement("",TAG_DOC,TAG_DOC);
	}
	
	private void generateFields() throws SAXException {
		DocFieldContent fcont = dc.getFields();
		Iterator<DocField> i = fcont.iterator();
		while(i.hasNext()) {
			DocField field = i.next();
			// Non-persistent fields never reach the output.
			if (!field.isPersistent()) 
				continue;
			String fval = field.getValue();
			// An empty value yields no element at all, rather than an empty one.
			if (fval.length() == 0) 
				continue;
			generateField(field.getName(),fval);
		}
	}
	
	private void generateTables() throws SAXException {
		DocTableContent tcont = dc.getTables();
		Iterator<IDocTable> i = tcont.iterator();
		while (i.hasNext()) {
			generateTableFields(i.next());
		}
	}
	
	private void generateField(String name, String value) throws SAXException {
		getContentHandler().startElement("",name,name,EMPTY_ATTRIBUTES);
		char[] c = value.toCharArray();
		getContentHandler().characters(c,0,c.length);
		getContentHandler().endElement("",name,name);
	}

	private void generateTableFields(IDocTable table) throws SAXException {
		// The table element is emitted even when the table has zero rows.
		getContentHandler().startElement("",table.getName(),table.getName(),EMPTY_ATTRIBUTES);
		String[] colNames = table.columnNames();
		for (int row = 0; row < table.getRowCount(); row++) {
			// A row element appears even if all its cells are skipped, giving an empty row.
			getContentHandler().startElement("","row","row",EMPTY_ATTRIBUTES);
			for (int column = 0; column < colNames.length;column++) {
				Object value = table.getValue(row,colNames[column]);
				if (value == null) continue;
				TableColumnType t = table.getColumnType(colNames[column]);
				// The column type turns the cell object into text. Null cells and cells rendering
				// as "" are both omitted, so columns A and B with B null give a row holding only
				// A.
				String svalue = t.object2String(value);
				if (svalue.length() > 0)
					generateField(colNames[column],svalue);
			}
			getContentHandler().endElement("","row","row");
		}
		getContentHandler().endElement("",table.getName(),table.getName());
	}
	
}
