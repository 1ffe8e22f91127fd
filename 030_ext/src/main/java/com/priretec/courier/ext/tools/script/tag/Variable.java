/*
 * A script tag for a ${name} token that reads and writes its value either in a document field
 * looked up by that name or, when no field exists, in the shared variables map. setText must run
 * before the other methods, because it derives the name they all use. setVariables supplies the
 * map used as the fallback. setContent registers a FieldInfo for names that look like document
 * fields, table columns or attributes, so later lookups find a field rather than falling back to
 * the map.
 */
package com.priretec.courier.ext.tools.script.tag;

import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;

import java.util.Map;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

class Variable extends AbstractTag {

	private Log logger = Log.getLogger(getClass().getName());
	private String name;
	private Map<String, Object> variables;
	
	public Variable() {
	}
	
	public void setContent(ContentFieldInfo content) {
		super.setContent(content);
		// Registration happens only when a document is attached, since the helpers dereference
		// getDocContent(). A name already present is not added again.
		if (content.getDocContent() != null) {
			if (isDocField() || isDocTableColumn() || isAttribute()) {
				if (content.getByDoc(getName()) == null) {
					content.add(new FieldInfo(getName()));
				}
			}
		}
	}

	/**
	 * A field value that is an instance of its type's class is turned into text by that type. The
	 * result is always a String, and a null value becomes "".
	 */
	public Object getValue() throws Exception {
		FieldInfo field = getContent().getByDoc(getName());
		Object value;
		if (field != null) {
			value = field.getValue();
			if (field.getType() != null && field.getType().getObjectClass().isInstance(value)) {
				value = field.getType().object2String(value);
			}
		} else {
			value = variables.get(getName());
		}
		if (logger.isLoggable(Importance.FINEST)) {
			String text = (isDocField() ? " field" : (isDocTableColumn() ? " row:" + getContent().getRow() : ""));
			logger.finest("Variable" + text + " " + toString() + " return " + value);
		}
		return value != null ? value.toString() : "";
	}
	
	public void setValue(Object value) throws Exception {
		FieldInfo field = getContent().getByDoc(getName());
		if (field != null) {
			field.setValue(value);
		} else {
			variables.put(getName(), value);
		}
	}
	
	public void setVariables(Map<String, Object> variables) {
		super.setVariables(variables);
		this.variables = variables;
	}
	
	void setText(String text) {
		super.setText(text);
		// "${ fio }" becomes "fio": the two leading characters and the one trailing character are
		// stripped, then the rest is trimmed.
		name = text.substring(2, text.length() - 1).trim();
	}
	
	private String getName() {
		return name;
	}
	
	private boolean isDocField() {
		return getContent().getDocContent().getFields().have(getName());
	}
	
	private boolean isDocTableColumn() {
		return new FieldInfo(getName()).isMaybeTable(getContent().getDocContent());
	}
	
	private boolean isAttribute() {
		FieldInfo info = new FieldInfo(getName());
		return info.isAttribute() || info.isExtAttribute();
	}
}
