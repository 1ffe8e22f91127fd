/*
 * Parses one mapping-entry element into a MappingEntry that pairs a dictionary field with a
 * document source. The element must have exactly two child elements. The first must be
 * dictionary-field and goes to DictionaryFieldParser. The second goes to DocSourceFactory, which
 * picks a parser by its tag. Any breach raises IllegalArgumentException, so a malformed entry
 * stops the caller's whole parse.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.AbstractDocSource;
import com.priretec.courier.stdproc.util.mapping.DictionaryField;
import com.priretec.courier.stdproc.util.mapping.MappingEntry;
import com.priretec.util.xml.XMLTools;

import java.util.List;

import org.w3c.dom.Element;

public class MappingEntryParser {

	public static final String TAG_NAME = "mapping-entry";

	private static MappingEntryParser instance;

	public static MappingEntryParser getInstance() {
		if (instance == null) instance = new MappingEntryParser();
		return instance;
	}

	private MappingEntryParser() { };

	@SuppressWarnings("unchecked")
	public MappingEntry parse(Element xMappingEntry) {
		MappingEntry result = new MappingEntry();
		
		// The count check runs before the get(0) and get(1) calls, so an entry with one or three
		// children fails with a clear message rather than an index error or silently dropped
		// extras.
		List xChildElements = XMLTools.getChildElements(xMappingEntry); 
		checkChildElementsListSize(xChildElements);

		Element xDictionaryField = (Element)xChildElements.get(0);
		parseDictionaryField(xDictionaryField, result);

		// The second child's tag decides the source kind, for example doc-table gives a
		// DocTableColumnSource.
		Element xDocSource = (Element)xChildElements.get(1);
		parseDocSource(xDocSource, result);

		return result;
	}

	@SuppressWarnings("unchecked")
	private void checkChildElementsListSize(List xChildElements) {
		// The message says, in Russian, that the element must contain two nested elements.
		if (xChildElements.size() != 2) throw new IllegalArgumentException(
				"В элементе " + 
				TAG_NAME + 
				" должно быть 2 " +
				"вложенных " +
				"элемента."
			);
	}

	private void parseDocSource(Element xDocSource, MappingEntry mappingEntry) {
		DocSourceFactory docSourceFactory = DocSourceFactory.getInstance();
		AbstractDocSource abstractDocSource = docSourceFactory.createIDocSource(xDocSource);
		// The factory's parsers always return a new object, so this guard only fires if a
		// registered parser returns null.
		if (abstractDocSource == null) throw new IllegalArgumentException();
		mappingEntry.setDocSource(abstractDocSource);
	}

	private void parseDictionaryField(Element xDictionaryField, MappingEntry mappingEntry) {
		// The order of the children matters: with the source first and the dictionary-field
		// second, this check rejects the entry.
		if (!isXDictionaryFieldCorrect(xDictionaryField)) throw new IllegalArgumentException(
				"В элементе " +
				TAG_NAME +
				" первым " +
				"вложенным элементом должен быть " +
				DictionaryFieldParser.TAG_NAME +
				"."
			);
		DictionaryFieldParser dictionaryFieldParser = DictionaryFieldParser.getInstance();
		DictionaryField dictionaryField = dictionaryFieldParser.parse(xDictionaryField);
		mappingEntry.setDictionaryField(dictionaryField);
	}

	private boolean isXDictionaryFieldCorrect(Element xDictionaryField) {
		// A null first child counts as wrong, so the tag is read only from a real element.
		boolean result = xDictionaryField != null;
		if (result) {
			String tag = xDictionaryField.getTagName();
			result = DictionaryFieldParser.TAG_NAME.equals(tag);
		}
		return result;
	}
}
