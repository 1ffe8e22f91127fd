/*
 * Wraps a dictionary Writer set up from its XML node when the chain is built; each fill points it
 * at the chain's destination document and writes.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.ext.tools.dictionary.Writer;

import org.w3c.dom.Element;

/**
 * запись словаря
 *
 */
class FillerDictWriter extends Filler{
private Writer writer;

FillerDictWriter(){
	writer = new Writer();
}

/**
 *  инициализация записи словаря по xml-узлу
 */
void init(Element xNode) throws Exception{
	writer.init(xNode);
}

public void fill() throws Exception{
	writer.setDocContent(getDestDoc());
	writer.write();
}

}
