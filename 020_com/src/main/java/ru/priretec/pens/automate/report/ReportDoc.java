/*
 * Opens the report window for the stored organization, document type and period and waits until
 * the user closes it; the window's result is discarded and execute always returns an empty string.
 */
package ru.priretec.pens.automate.report;

public class ReportDoc {

    private String  org = null;
    private String  reportDoc= null;
    private String  beginDate = null;
    private String  endDate = null;

    public ReportDoc(String organization, String document, String bDate, String eDate){
        this.org = organization;
        this.reportDoc = document;
        this.beginDate = bDate;
        this.endDate = eDate;
    }

    public String execute() {
        FrameTable ft = new FrameTable(org, reportDoc, beginDate, endDate);
        ft.start();
        return "";
    }

}
