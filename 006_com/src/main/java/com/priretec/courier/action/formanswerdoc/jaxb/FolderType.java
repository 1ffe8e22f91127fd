/*
 * Binds one folder element, which has a name attribute and a list of docType child strings.
 */
package com.priretec.courier.action.formanswerdoc.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "folderType", propOrder = {
    "docType"
})
public class FolderType {

    protected List<String> docType;
    @XmlAttribute
    protected String name;

	public List<String> getDocType() {
		// The list is created on first read and returned as is, so callers add docType entries
		// through the returned list; the class has no setter for it.
		if (docType == null) {
            docType = new ArrayList<String>();
        }
        return this.docType;
	}
	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}

}
