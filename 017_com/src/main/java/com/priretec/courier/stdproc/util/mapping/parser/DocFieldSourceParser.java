/*
 * Builds a DocFieldSource from a doc-field element by copying its name attribute; DocSourceFactory
 * registers this parser under TAG_NAME and dispatches to it.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.AbstractDocSource;
import com.priretec.courier.stdproc.util.mapping.DocFieldSource;

import org.w3c.dom.Element;

class DocFieldSourceParser implements IDocSourceParser {

	static final String TAG_NAME = "doc-field";
	static final String ATTRIBUTE_NAME = "name";

	public AbstractDocSource parse(Element xDocSource) {
		// A missing name attribute comes back from DOM as an empty string.
		String docFieldName = xDocSource.getAttribute(ATTRIBUTE_NAME);
		DocFieldSource result = new DocFieldSource();
		result.setFieldDocName(docFieldName);
		return result;
	}
}
