/*
 * Wraps a dictionary Reader set up once from its XML node; each fill hands it the chain's action
 * access and destination document, then reads.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.ext.tools.dictionary.Reader;

import org.w3c.dom.Element;

/**
 * вызов сервиса чтения словаря
 */
class FillerDictReader extends Filler{
private Reader reader;

FillerDictReader(){
	reader = new Reader();
}

void init(Element xNode) throws Exception{
	reader.init(xNode);
}

public void fill() throws Exception{
	reader.setActionAccess(getActionAccess());
	reader.setDocContent(getDestDoc());
	
	reader.read();
	
}

}
