/*
 * Holds one document type name, which JAXB maps from the text content of its element.
 */
package ru.priretec.courier.auto.common.config;

import javax.xml.bind.annotation.XmlValue;

public class DocTypeConfig {

    private String docType;

    public void setDocType(String docType) {
        this.docType = docType;
    }

    @XmlValue
    public String getDocType() {
        return docType;
    }
}
