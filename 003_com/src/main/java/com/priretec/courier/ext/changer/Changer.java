/*
 * Contract for document changers: init receives the XML configuration node, then an execute
 * overload changes a whole document or just its content.
 */
package com.priretec.courier.ext.changer;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

public interface Changer {

	void init(Element xNode);

	/**
	 * Выполняет изменение документа
	 */
	void execute(Doc doc) throws Exception;

	/**
	 * Выполняет изменение контента документа
	 */
	void execute(DocContent doc) throws Exception;

}
