/*
 * Describes one party of a packet by four TagValue children: "идентификатор", "тип", "название"
 * and "натуральныйИдентификатор". Packet uses this type for both its sender and its recipient.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Subject {
    private TagValue subjectSystamName;
    private TagValue subjectType;
    private TagValue subjectName;
    private TagValue subjectNaturalID;

    /**
     * JAXB needs this no-argument constructor to instantiate the class on unmarshal. The
     * four-argument constructor assigns the fields directly rather than through the setters.
     */
    public Subject() {
    }

    public Subject(TagValue subjectSystamName, TagValue subjectType, TagValue subjectName, TagValue subjectNaturalID) {
        this.subjectSystamName = subjectSystamName;
        this.subjectType = subjectType;
        this.subjectName = subjectName;
        this.subjectNaturalID = subjectNaturalID;
    }

    /**
     * subjectSystamName is written under "идентификатор", while the subject's name goes to
     * "название" through subjectName; the getter names do not line up with the tag meanings.
     */
    @XmlElement(name = "идентификатор")
    public TagValue getSubjectSystamName() {
        return subjectSystamName;
    }

    public void setSubjectSystamName(TagValue subjectSystamName) {
        this.subjectSystamName = subjectSystamName;
    }

    @XmlElement(name = "тип")
    public TagValue getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(TagValue subjectType) {
        this.subjectType = subjectType;
    }

    @XmlElement(name = "название")
    public TagValue getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(TagValue subjectName) {
        this.subjectName = subjectName;
    }

    @XmlElement(name = "натуральныйИдентификатор")
    public TagValue getSubjectNaturalID() {
        return subjectNaturalID;
    }

    public void setSubjectNaturalID(TagValue subjectNaturalID) {
        this.subjectNaturalID = subjectNaturalID;
    }
}
