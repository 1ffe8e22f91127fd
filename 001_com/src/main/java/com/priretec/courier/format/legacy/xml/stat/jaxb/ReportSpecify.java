/*
 * Binds the confirmation element "подтверждение". All of its data sits in two string attributes, a
 * document-flow identifier and a comment, so the element has no child elements.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "подтверждение")
public class ReportSpecify {
    private String documentsID;
    private String comment;

    /**
     * A null value leaves this attribute out of the output.
     */
    @XmlAttribute(name = "идентификаторДокументооборота")
    public String getDocumentsID() {
        return documentsID;
    }

    public void setDocumentsID(String documentsID) {
        this.documentsID = documentsID;
    }

    @XmlAttribute(name = "комментарий")
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
