/*
 * Describes a subject by three TagValue children: "идентификатор", "тип" and "название". These are
 * the names Subject uses for its first three properties; the natural identifier is left out. As a
 * standalone root, its element name defaults to "tagSubjectType".
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TagSubjectType {
    private TagValue subjectID;
    private TagValue subjectType;
    private TagValue subjectName;

    public TagSubjectType() {
    }

    /**
     * Routes each argument through its setter. A null argument leaves that child element out on
     * marshal, since none of the elements is nillable.
     */
    public TagSubjectType(TagValue subjectID, TagValue subjectType, TagValue subjectName) {
        setSubjectID(subjectID);
        setSubjectType(subjectType);
        setSubjectName(subjectName);
    }

    @XmlElement(name = "идентификатор")
    public TagValue getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(TagValue subjectID) {
        this.subjectID = subjectID;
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
}
