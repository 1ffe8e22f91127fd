/*
 * Builds a DocAttributeSource from a doc-attribute element by copying its name attribute;
 * DocSourceFactory registers this parser under TAG_NAME and dispatches to it.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.AbstractDocSource;
import com.priretec.courier.stdproc.util.mapping.DocAttributeSource;

import org.w3c.dom.Element;

class DocAttributeParser implements IDocSourceParser {

	static final String TAG_NAME = "doc-attribute";
	static final String ATTRIBUTE_NAME = "name";

	public AbstractDocSource parse(Element xDocSource) {
		// A missing name attribute comes back from DOM as an empty string.
		String name = xDocSource.getAttribute(ATTRIBUTE_NAME);
		DocAttributeSource result = new DocAttributeSource();
		result.setDocAttributeName(name);
		return result;
	}
}
