/*
 * SAX handler that collects table definitions from an XML document. It sorts them into an import
 * list and an export list, depending on whether each TABLE element appears inside IMPORT or inside
 * EXPORT. It also records the "sync" attribute of each section. Element names and TABLE attribute
 * names are compared after upper-casing, so "table" and "Table" both match. TABLE elements outside
 * both sections are discarded. Parser warnings and errors are logged rather than rethrown.
 */
package ru.priretec.gz.tools.exchange.ks.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Table;

public class TablesHandler extends DefaultHandler
{
	private static final Log LOG = Log.getLogger(TablesHandler.class.getName());
	private static final String IMPORT_TAG = "IMPORT";
	private static final String EXPORT_TAG = "EXPORT";
	private static final String TABLE_TAG = "TABLE";
	private static final String NAME_ATTRIBUTE = "NAME";
	private static final String KEYS_ATTRIBUTE = "KEYS";
	private String importSync;
	private String exportSync;
	private List<Table> importTables = new ArrayList<Table>();
	private List<Table> exportTables = new ArrayList<Table>();

	/**
	 * Tracks which section is currently open. The flag is set when the section starts and cleared
	 * when it ends, so addTable knows which list to fill.
	 */
	boolean doImport = false;
	boolean doExport = false;

	public void warning(SAXParseException exception) throws SAXException
	{
		LOG.warning(exception.getMessage(), exception);
	}

	public void error(SAXParseException exception) throws SAXException
	{
		LOG.severe(exception.getMessage(), exception);
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		LOG.severe(exception.getMessage(), exception);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		qName = qName.toUpperCase();
		if (IMPORT_TAG.equals(qName))
		{
			// Unlike the tag names, "sync" is looked up by exact case, and a missing attribute
			// yields null. If the section appears twice, the last value wins.
			importSync = attributes.getValue("sync");
			doImport = true;
		}
		else if (EXPORT_TAG.equals(qName))
		{
			exportSync = attributes.getValue("sync");
			doExport = true;
		}
		else if (TABLE_TAG.equals(qName))
		{
			addTable(attributes);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		qName = qName.toUpperCase();
		if (IMPORT_TAG.equals(qName))
		{
			doImport = false;
		}
		else if (EXPORT_TAG.equals(qName))
		{
			doExport = false;
		}
	}

	public String getImportSync()
	{
		return importSync;
	}

	public String getExportSync()
	{
		return exportSync;
	}

	/**
	 * Returns the handler's own list, not a copy.
	 */
	public List<Table> getImportTables()
	{
		return importTables;
	}

	public List<Table> getExportTables()
	{
		return exportTables;
	}

	/**
	 * Skips a TABLE with no NAME attribute. KEYS is split on spaces, commas and semicolons, with
	 * empty pieces dropped. For example, "ID, CODE;YEAR" gives the keys ID, CODE and YEAR.
	 */
	private void addTable(Attributes attributes)
	{
		String name = null;
		String keys = null;

		for (int i = 0; i < attributes.getLength(); i++)
		{
			String attributeName = attributes.getQName(i).toUpperCase();
			if (NAME_ATTRIBUTE.equals(attributeName))
				name = attributes.getValue(i);
			else if (KEYS_ATTRIBUTE.equals(attributeName))
				keys = attributes.getValue(i);
		}

		if (name != null)
		{
			Table table = new Table(name);
			if (keys != null)
			{
				StringTokenizer tokenizer = new StringTokenizer(keys, " ,;");
				while (tokenizer.hasMoreTokens())
					table.addKey(tokenizer.nextToken());
			}

			// If EXPORT is nested inside IMPORT, both flags are true and the table goes to the
			// import list.
			if (doImport)
				importTables.add(table);
			else if (doExport)
				exportTables.add(table);
		}
	}
}
