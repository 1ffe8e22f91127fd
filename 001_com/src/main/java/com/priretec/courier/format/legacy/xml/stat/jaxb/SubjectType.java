/*
 * Pairs a subject identifier and a subject type as the attributes "идентификаторСубъекта" and
 * "типСубъекта", with no child elements. These attribute names match those on
 * SubjectStatCardrecord.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SubjectType {
    private String subjectID;
    private String subjectType;

    public SubjectType() {
    }

    /**
     * Goes through the setters, so both values are stored as given. A null value drops that
     * attribute from the output.
     */
    public SubjectType(String subjectID, String subjectType) {
        setSubjectID(subjectID);
        setSubjectType(subjectType);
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
}
