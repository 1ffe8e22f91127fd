package com.priretec.courier.ext.field;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.ext.tools.Util;

/**
 * Holds one document type, field name and default value ("0" when none is given); save writes that
 * value for the field into the type's FieldDefaults for the default organization, and toString
 * shows the type.
 */
class InfoFieldDefault {

	private DocType type;
	private String name;
	private String value;
	
	InfoFieldDefault(DocType type, String name) {
		this(type, name, "0");
	}
	
	InfoFieldDefault(DocType type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}
	
	void save() throws Exception {
		FieldDefaults def = new FieldDefaults(type, Util.getDefaultOrg());
		def.setValue(name, value);
	}
	
	public String toString() {
		return type.toString();
	}
	
}
