package com.priretec.report.definitions;

/**
 * Общие настройки отчета: отправлять ли его сразу на печать и показывать ли
 * предварительный просмотр.
 */
public class CommonDefinitions
{
    private boolean print = false;
    private boolean showReport = true;

    public boolean isPrint()
    {
        return print;
    }

    public void setPrint( boolean print )
    {
        this.print = print;
    }

    public boolean isShowReport()
    {
        return showReport;
    }

    public void setShowReport( boolean showReport )
    {
        this.showReport = showReport;
    }
}
