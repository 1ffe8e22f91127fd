/*
 * Contract for turning one doc-source XML element into an AbstractDocSource, with one
 * implementation per tag.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.AbstractDocSource;

import org.w3c.dom.Element;

public interface IDocSourceParser {
	AbstractDocSource parse(Element xDocSource);
}
