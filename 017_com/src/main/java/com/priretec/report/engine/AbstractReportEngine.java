package com.priretec.report.engine;

import com.priretec.report.IReportCallback;
import com.priretec.report.definitions.ReportDefinitions;
import com.priretec.report.event.ReportEventListener;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Механизм отчетов: строит отчет по описанию и значениям параметров (список
 * ReportParameter), показывает и печатает его или выгружает в файл. О действиях
 * пользователя с показанным отчетом сообщает получателю событий; сам служит
 * источником событий и отдает свойства своей задачи печати.
 */
public abstract class AbstractReportEngine implements IReportCallback
{
    /**
     * Получатель событий о действиях пользователя с показанным отчетом.
     */
    protected ReportEventListener reportEventListener;
    /**
     * Свойства задачи печати, собранные механизмом.
     */
    protected Map properties = new HashMap();

    public void setReportEventListener( ReportEventListener reportEventListener )
    {
        this.reportEventListener = reportEventListener;
    }

    public Object getProperty( String name )
    {
        return properties.get( name );
    }

    public abstract void execute( ReportDefinitions reportDefinitions, List parameters, boolean print, boolean show,
                                  Component parentComponent ) throws Exception;

    /**
     * Возвращает false, если выгрузка не удалась.
     */
    public abstract boolean exportToFile( ReportDefinitions reportDefinitions, List parameters, short format,
                                          String fileName ) throws Exception;
}
