package com.priretec.report.event;

import java.awt.Component;
import java.util.EventObject;

/**
 * Событие механизма отчетов по задаче печати: "export" - пользователь экспортирует
 * показанный отчет, "close" - окно отчета закрыто. Источник - механизм отчетов
 * (IReportCallback). Получатель, взявший обработку на себя, ставит признак intercept,
 * и механизм свою обработку не выполняет.
 */
public class ReportEvent extends EventObject
{
    private short printJob;
    private String event;
    private Component parentComponent;
    private String reportTitle;
    private boolean intercept = false;

    public ReportEvent( Object source, short printJob, String event, Component parentComponent, String reportTitle )
    {
        super( source );
        this.printJob = printJob;
        this.event = event;
        this.parentComponent = parentComponent;
        this.reportTitle = reportTitle;
    }

    public short getPrintJob()
    {
        return printJob;
    }

    public String getEvent()
    {
        return event;
    }

    public Component getParentComponent()
    {
        return parentComponent;
    }

    public String getReportTitle()
    {
        return reportTitle;
    }

    public void setReportTitle( String reportTitle )
    {
        this.reportTitle = reportTitle;
    }

    public void setIntercept( boolean intercept )
    {
        this.intercept = intercept;
    }

    public boolean isIntercept()
    {
        return intercept;
    }
}
