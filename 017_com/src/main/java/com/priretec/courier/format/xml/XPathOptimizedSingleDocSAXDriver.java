/*
 * Emits a document's content as SAX events under a doc root element. First come the persistent
 * fields with non-empty values, each as an element named after the field. Then comes each table as
 * an element named after the table, holding one row element per row with a child element per
 * non-empty cell. Element names come directly from field, table and column names, and no
 * attributes are written.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.contents.DocTableContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.TableColumnType;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Iterator;

import org.xml.sax.SAXException;

public class XPathOptimizedSingleDocSAXDriver
	extends AbstractSAXDriver
	implements DocXMLTags
{
	private static final String TAG_DOC = "doc";

	private DocContent dc;

	public XPathOptimizedSingleDocSAXDriver(DocContent _dc)
	{
		dc = _dc;
	}

	protected void generateDocument()
		throws SAXException
	{
		getContentHandler().startElement("", TAG_DOC, TAG_DOC, EMPTY_ATTRIBUTES);
		generateFields();
		generateTables();
		getContentHandler().endElement("", TAG_DOC, TAG_DOC);
	}

	private void generateFields()
		throws SAXException
	{
		DocFieldContent fcont = dc.getFields();
		for(Iterator i = fcont.iterator(); i.hasNext();)
		{
			DocField field = (DocField)i.next();
			// Non-persistent fields and empty values produce no element, so an empty field looks
			// the same as a missing one.
			if(!field.isPersistent())
				continue;
			String fval = field.getValue();
			if(fval.length() == 0)
				continue;
			generateField(field.getName(), fval);
		}
	}

	private void generateTables()
		throws SAXException
	{
		DocTableContent tcont = dc.getTables();
		for(Iterator i = tcont.iterator(); i.hasNext();)
			generateTableFields((IDocTable)i.next());
	}

	private void generateField(String name, String value)
		throws SAXException
	{
		getContentHandler().startElement("", name, name, EMPTY_ATTRIBUTES);
		char c[] = value.toCharArray();
		getContentHandler().characters(c, 0, c.length);
		getContentHandler().endElement("", name, name);
	}

	private void generateTableFields(IDocTable table)
		throws SAXException
	{
		getContentHandler().startElement("", table.getName(), table.getName(), EMPTY_ATTRIBUTES);
		String[] colNames = table.columnNames();
		// A row element is written for every row even when all its cells are skipped, so the row
		// count is kept.
		for(int row = 0; row < table.getRowCount(); row++)
		{
			getContentHandler().startElement("", "row", "row", EMPTY_ATTRIBUTES);
			for(int column = 0; column < colNames.length; column++)
			{
				Object value = table.getValue(row, colNames[column]);
				if(value == null)
					continue;
				TableColumnType t = table.getColumnType(colNames[column]);
				String svalue = t.object2String(value);
				// A cell is skipped when its value is null or when its column type formats it to
				// an empty string.
				if(svalue.length() > 0)
					generateField(colNames[column], svalue);
			}
			getContentHandler().endElement("", "row", "row");
		}
		getContentHandler().endElement("", table.getName(), table.getName());
	}
}
