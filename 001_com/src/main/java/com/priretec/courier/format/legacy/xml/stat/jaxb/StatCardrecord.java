/*
 * Binds registration information: a creation timestamp "датаВремяФормирования" and a subject list
 * "списокСубъектов". Each of these is a nested element.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * StatCardrecordProperty uses the same root name with different children, so the class handed to
 * JAXB decides which layout is read or written.
 */
@XmlRootElement(name = "регистрационнаяИнформация")
public class StatCardrecord {
    private TagValue createDate;
    private SubjectStatCardrecordList subjectStatCardrecordList;

    @XmlElement(name = "датаВремяФормирования")
    public TagValue getCreateDate() {
        return createDate;
    }

    public void setCreateDate(TagValue createDate) {
        this.createDate = createDate;
    }

    @XmlElement(name = "списокСубъектов")
    public SubjectStatCardrecordList getSubjectStatCardrecordList() {
        return subjectStatCardrecordList;
    }

    public void setSubjectStatCardrecordList(SubjectStatCardrecordList subjectStatCardrecordList) {
        this.subjectStatCardrecordList = subjectStatCardrecordList;
    }
}
