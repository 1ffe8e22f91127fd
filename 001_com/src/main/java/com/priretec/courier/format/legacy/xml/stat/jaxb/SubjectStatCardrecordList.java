/*
 * Holds the repeated "субъект" elements. StatCardrecord nests this object as "списокСубъектов", so
 * each subject appears as a child inside that wrapper.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class SubjectStatCardrecordList {
    private List<SubjectStatCardrecord> subjectStatCardrecord;

    public SubjectStatCardrecordList() {
        subjectStatCardrecord = new ArrayList<>();
    }

    @XmlElement(name = "субъект")
    public List<SubjectStatCardrecord> getSubjectStatCardrecord() {
        return subjectStatCardrecord;
    }

    /**
     * Adds one subject at the end, creating the list first if the field is null. The order of
     * calls sets the order of the output elements.
     */
    public void addSubjectStatCardrecord(SubjectStatCardrecord subjectStatCardrecord) {
        if (this.subjectStatCardrecord == null) this.subjectStatCardrecord = new ArrayList<>();
        this.subjectStatCardrecord.add(subjectStatCardrecord);
    }
}
