/*
 * Holds one JAXB-bound configuration entry that pairs a main document type system name with a
 * linked document type system name, plus a link direction and a document type direction, all kept
 * as plain strings. Each getter carries an @XmlAttribute of the same name, so JAXB fills the
 * fields from XML attributes through the setters.
 */
package com.priretec.courier.model.config;

import javax.xml.bind.annotation.XmlAttribute;

public class DocConfig {

    private String mainDocTypeSystemName;
    private String linkDocTypeSystemName;
    /**
     * Free text: the setter stores whatever string it gets and checks nothing.
     */
    private String linkDirection;
    private String docTypeDirection;

    @XmlAttribute(name = "mainDocTypeSystemName")
    public String getMainDocTypeSystemName() {
        return mainDocTypeSystemName;
    }

    public void setMainDocTypeSystemName(String mainDocTypeSystemName) {
        this.mainDocTypeSystemName = mainDocTypeSystemName;
    }

    @XmlAttribute(name = "linkDocTypeSystemName")
    public String getLinkDocTypeSystemName() {
        return linkDocTypeSystemName;
    }

    public void setLinkDocTypeSystemName(String linkDocTypeSystemName) {
        this.linkDocTypeSystemName = linkDocTypeSystemName;
    }


    @XmlAttribute(name = "linkDirection")
    public String getLinkDirection() {
        return linkDirection;
    }

    public void setLinkDirection(String linkDirection) {
        this.linkDirection = linkDirection;
    }

    @XmlAttribute(name = "docTypeDirection")
    public String getDocTypeDirection() {
        return docTypeDirection;
    }

    public void setDocTypeDirection(String docTypeDirection) {
        this.docTypeDirection = docTypeDirection;
    }
}
