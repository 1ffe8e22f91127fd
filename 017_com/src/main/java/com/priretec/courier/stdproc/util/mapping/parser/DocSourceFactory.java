/*
 * Picks a doc-source parser by the element's tag name and returns the source that parser builds.
 * The private constructor fills the tag-to-parser map once with the doc-field, doc-attribute and
 * doc-table parsers, and createIDocSource looks one up and delegates.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.AbstractDocSource;

import java.util.HashMap;

import org.w3c.dom.Element;

public class DocSourceFactory {
	
	private HashMap parsersMap = new HashMap();
	
	private static DocSourceFactory instance;

	public static DocSourceFactory getInstance() {
		if (instance == null) instance = new DocSourceFactory();
		return instance;
	}

	private DocSourceFactory() {
		parsersMap.put(DocFieldSourceParser.TAG_NAME, new DocFieldSourceParser());
		parsersMap.put(DocAttributeParser.TAG_NAME, new DocAttributeParser());
		parsersMap.put(DocTableColumnParser.TAG_NAME, new DocTableColumnParser());
	}
	
	public AbstractDocSource createIDocSource(Element xDocSource) {
		String xDocSourceTag = xDocSource.getTagName();
		IDocSourceParser parser = getDocSourceParser(xDocSourceTag);
		// For a tag with no registered parser the lookup yields null, and this call then throws
		// NullPointerException.
		return parser.parse(xDocSource);
	}

	IDocSourceParser getDocSourceParser(String xDocSourceTag) {
		return (IDocSourceParser)parsersMap.get(xDocSourceTag);
	}

}
