/*
 * Binds a document to one extended attribute definition, found by name, and reads or writes its
 * value through DocAttributesManager, keyed by the document's database id. The typed getters and
 * setters cast or box around the generic getValue and setValue.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.ExtendedDocAttribute;
import com.priretec.courier.ext.oapi.ExtAttribute;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Некоторый атрибут объекта {@link Document}.
 * @see Document
 * @see ExtendedDocAttribute
 */
public class ExtAttributeImpl implements ExtAttribute {
	private DocumentImpl document;
	private ExtendedDocAttribute implAttribute;
	
	/**
	 * The first definition whose name matches ignoring case wins. If none match, implAttribute
	 * stays null and getName and getType throw NullPointerException.
	 */
	ExtAttributeImpl(DocumentImpl document, String name) {
		this.document = document;
		List<ExtendedDocAttribute> attrs = DocAttributesManager.getInstance().getAttributes();
		for (ExtendedDocAttribute attribute: attrs) {
			if (attribute.getName().equalsIgnoreCase(name)) {
				this.implAttribute = attribute;
				break;
			}
		}
	}
	
	public String getName() {
		return this.implAttribute.getName();
	}

	public String getType() {
		return this.implAttribute.getType();
	}

	public Object getValue() throws Exception {
		List<String> params = new ArrayList<String>(1);
		params.add(this.getName());
		// One parameter is requested and the result is read back under the definition's name, so
		// the stored name's case, not the caller's, is the key.
		Map<String, Object> map = DocAttributesManager.getInstance().getParameters(this.document.getId(), params);
		return map.get(this.getName());
	}

	public void setValue(Object value) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put(this.getName(), value);
		DocAttributesManager.getInstance().setParameters(this.document.getId(), params);
	}

	public String getStringValue() throws Exception {
		return (String) this.getValue();
	}

	public void setStringValue(String value) throws Exception {
		this.setValue(value);
	}

	public Date getDateValue() throws Exception {
		return (Date) this.getValue();
	}

	public void setDateValue(Date value) throws Exception {
		this.setValue(value);
	}

	/**
	 * A missing value comes back as null, and unboxing it throws NullPointerException; a
	 * non-Boolean value throws ClassCastException.
	 */
	public boolean getBoolValue() throws Exception {
		Boolean value = (Boolean) this.getValue();
		return value.booleanValue();
	}

	public void setBoolValue(boolean value) throws Exception {
		this.setValue(new Boolean(value));
	}
}
