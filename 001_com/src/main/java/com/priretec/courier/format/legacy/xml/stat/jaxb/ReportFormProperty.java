/*
 * Holds a form's name and identifier as the children "название" and "идентификатор". OpisReport
 * nests it under "форма"; as a standalone root its name defaults to "reportFormProperty".
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReportFormProperty {
    private TagValue reportName;
    private TagValue reportID;

    @XmlElement(name = "название")
    public TagValue getReportName() {
        return reportName;
    }

    public void setReportName(TagValue reportName) {
        this.reportName = reportName;
    }

    @XmlElement(name = "идентификатор")
    public TagValue getReportID() {
        return reportID;
    }

    public void setReportID(TagValue reportID) {
        this.reportID = reportID;
    }
}
