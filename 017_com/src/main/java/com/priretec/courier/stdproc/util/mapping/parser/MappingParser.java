/*
 * Builds a DocDictionaryMapping from a mapping element by handing each mapping-entry child to
 * MappingEntryParser and adding the results in document order. A null element yields an empty
 * mapping. An invalid entry throws, and the partly built mapping is lost.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.DocDictionaryMapping;
import com.priretec.courier.stdproc.util.mapping.MappingEntry;
import com.priretec.util.xml.XMLTools;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class MappingParser {

	private static MappingParser instance;

	public static MappingParser getInstance() {
		if (instance == null) instance = new MappingParser();
		return instance;
	}

	private MappingParser() { };

	@SuppressWarnings("unchecked")
	public DocDictionaryMapping parse(Element xMappingEntry) {

		DocDictionaryMapping result = new DocDictionaryMapping();

		// A null root is not an error; the caller simply gets a mapping with no entries.
		if (xMappingEntry != null) {

			// XMLTools is asked only for children tagged mapping-entry.
			List xEntries = XMLTools.getChildElements(xMappingEntry, MappingEntryParser.TAG_NAME);

			for (Iterator iterator = xEntries.iterator(); iterator.hasNext();) {

				Element xEntry = (Element) iterator.next();

				MappingEntryParser entryParser = MappingEntryParser.getInstance();
				// Any IllegalArgumentException from a malformed entry propagates out of parse.
				MappingEntry entry = entryParser.parse(xEntry);

				result.addMappingEntry(entry);

			}
		}

		return result;
	}
}
