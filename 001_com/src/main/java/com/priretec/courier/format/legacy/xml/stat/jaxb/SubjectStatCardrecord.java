/*
 * One subject in a registration list. Identifier, type, name and an active flag go out as
 * attributes, and the certificates repeat as "сертификат" child elements.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class SubjectStatCardrecord {
    private String subjectID;
    private String subjectType;
    private String subjectName;
    /**
     * Kept as a String, so the flag is written exactly as set, with no boolean conversion.
     */
    private String isActiv;
    private List<TagCharArrayValue> certBASE64;

    public SubjectStatCardrecord() {
        certBASE64 = new ArrayList<>();
    }

    @XmlAttribute(name = "идентификаторСубъекта")
    public String getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(String subjectID) {
        this.subjectID = subjectID;
    }

    @XmlAttribute(name = "типСубъекта")
    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    @XmlAttribute(name = "имя")
    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * JAXB sees the property through getActiv/setActiv; the field name isActiv plays no part in
     * the binding.
     */
    @XmlAttribute(name = "активный")
    public String getActiv() {
        return isActiv;
    }

    public void setActiv(String activ) {
        isActiv = activ;
    }

    @XmlElement(name = "сертификат")
    public List<TagCharArrayValue> getCertBASE64() {
        return certBASE64;
    }

    /**
     * Appends one certificate instead of replacing the list, so two calls yield two "сертификат"
     * elements. If the field is null, a new list is created first.
     */
    public void setCertBASE64(TagCharArrayValue certBASE64) {
        if (this.certBASE64 == null) this.certBASE64 = new ArrayList<>();
        this.certBASE64.add(certBASE64);
    }
}
