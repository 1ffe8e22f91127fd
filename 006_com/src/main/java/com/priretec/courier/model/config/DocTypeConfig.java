/*
 * Wraps one document type system name read from an XML attribute and gives it case-insensitive
 * equality, so a list of these can be searched with contains() for a type name.
 */
package com.priretec.courier.model.config;

import javax.xml.bind.annotation.XmlAttribute;

public class DocTypeConfig {
    private String docTypeSystemName;

    public DocTypeConfig() {
    }

    DocTypeConfig(String docTypeSystemName) {
        this.docTypeSystemName = docTypeSystemName;
    }

    @XmlAttribute(name = "docTypeSystemName")
    public String getDocTypeSystemName() {
        return docTypeSystemName;
    }

    public void setDocTypeSystemName(String docTypeSystemName) {
        this.docTypeSystemName = docTypeSystemName;
    }

    /**
     * Names match ignoring case, so "Protocol" equals "PROTOCOL". A null name on this object
     * throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof DocTypeConfig) {
            final DocTypeConfig other = (DocTypeConfig) obj;
            result = this.getDocTypeSystemName().equalsIgnoreCase(other.getDocTypeSystemName());
        }
        return result;
    }

    @Override
    public String toString() {
        return this.getDocTypeSystemName();
    }
}
