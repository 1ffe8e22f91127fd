/*
 * Maps the report description element "описаниеОтчета" for JAXB. It binds one nested form block
 * and five TagValue children: year, period type, period number, report number and report type.
 * Each annotated getter sets an element name, and its plain setter lets JAXB fill that property on
 * unmarshal.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "описаниеОтчета")
public class OpisReport {
    /**
     * Written as the child "форма". If it is left null, the element is omitted on marshal, because
     * it is not declared nillable.
     */
    private ReportFormProperty reportFormProperty;
    private TagValue year;
    private TagValue periodType;
    private TagValue periodNumber;
    private TagValue reportNumber;
    private TagValue reportType;

    /**
     * No propOrder is declared, so the JAXB provider decides the order of these children in
     * output, not the field order.
     */
    @XmlElement(name = "форма")
    public ReportFormProperty getReportFormProperty() {
        return reportFormProperty;
    }

    public void setReportFormProperty(ReportFormProperty reportFormProperty) {
        this.reportFormProperty = reportFormProperty;
    }

    @XmlElement(name = "год")
    public TagValue getYear() {
        return year;
    }

    public void setYear(TagValue year) {
        this.year = year;
    }

    @XmlElement(name = "типПериода")
    public TagValue getPeriodType() {
        return periodType;
    }

    public void setPeriodType(TagValue periodType) {
        this.periodType = periodType;
    }

    @XmlElement(name = "номерПериода")
    public TagValue getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(TagValue periodNumber) {
        this.periodNumber = periodNumber;
    }

    @XmlElement(name = "номерОтчета")
    public TagValue getReportNumber() {
        return reportNumber;
    }

    public void setReportNumber(TagValue reportNumber) {
        this.reportNumber = reportNumber;
    }

    @XmlElement(name = "видОтчета")
    public TagValue getReportType() {
        return reportType;
    }

    public void setReportType(TagValue reportType) {
        this.reportType = reportType;
    }
}
