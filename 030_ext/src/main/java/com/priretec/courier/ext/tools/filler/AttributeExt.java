/*
 * Stores the named value as a database attribute of a document through DocAttributesManager, keyed
 * by the document's database id. getValue reads it from the source document, and fill writes the
 * child filler's value to the destination document.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.DocAttributesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class AttributeExt extends FillerElement implements IFillerValue {

	void setValue(String newValue) throws Exception {
		int docId = getDestDoc().getOwnedDoc().getDBID();
		setValueAttribute(docId, newValue);
	}

	public String getValue() throws Exception {
		int docId = getSrcDoc().getOwnedDoc().getDBID();
		return getValueAttribute(docId);
	}

	public void fill() throws Exception {
		setValue(getChild().getValue());
	}
	
	private ArrayList getListParams() {
		ArrayList params = new ArrayList(1);
		params.add(getName());
		return params;
	}

	/**
	 * Only this filler's name is requested, and the result is cast to String; a missing entry
	 * gives null.
	 */
	private String getValueAttribute(int docId) throws Exception {
		DocAttributesManager manager = DocAttributesManager.getInstance();
		Map attributes = manager.getParameters(docId, getListParams());
		return (String) attributes.get(getName());
	}

	private void setValueAttribute(int docId, String value)
			throws Exception {
		DocAttributesManager manager = DocAttributesManager.getInstance();                     		
		// A null value, read from a source without the attribute, is written as no value.
		Map attributes = new HashMap(1);
		attributes.put(getName(), value);
		manager.setParameters(docId, attributes);
	}

	
}
