/*
 * Exposes one document property, named by the filler name, through DocProperties: getValue reads
 * it from the source document, and fill writes the child filler's value into the destination
 * document.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.ext.tools.DocProperties;

class Attribute extends FillerElement implements IFillerValue {

	void setValue(String newValue) throws Exception {
		DocProperties prop = new DocProperties(getDestDoc().getOwnedDoc());
		prop.setProperty(getName(), newValue);
	}

	public String getValue() throws Exception {
		DocProperties prop = new DocProperties(getSrcDoc().getOwnedDoc());
		return prop.getProperty(getName());
	}

	public void fill() throws Exception {
		setValue(getChild().getValue());
	}
	
}
