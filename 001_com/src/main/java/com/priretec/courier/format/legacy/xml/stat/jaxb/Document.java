/*
 * Carries one exchange document for JAXB. Its type and identifier become attributes, and each
 * SignOperator in the list becomes a repeated подпись child element. It has no root annotation, so
 * it is written only inside an enclosing element, as Documents does under документ.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Класс для хранения документа обмена.
 * Состоит из:
 * идентификатора документа,
 * типа
 * и списка подписей.
 */
public class Document {
    private String documentType;
    private String documentID;
    private List<SignOperator> sign = new ArrayList<SignOperator>();

    @XmlAttribute(name = "идентификаторДокумента")
    public String getDocumentID() {
        return documentID;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    @XmlElement(name = "подпись")
    public List<SignOperator> getSign() {
        return sign;
    }

    /**
     * Appends signatures in call order, first creating the list if the field is null, and keeps
     * duplicates.
     */
    public void addSign(SignOperator sign) {
        if (this.sign == null)
            this.sign = new ArrayList<SignOperator>();
        this.sign.add(sign);
    }

    @XmlAttribute(name = "типДокумента")
    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }
}
