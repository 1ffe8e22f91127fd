/*
 * Wraps one report description: title, parameter definitions and engine type all come from
 * ReportDefinitions, which must be set first because most methods dereference it. execute gets
 * parameters through prepareParameters and, unless they are null, creates a fresh engine for the
 * description's engine type, hands it the event listener and the print and show flags, and runs
 * it. exportToFile bypasses the user and always exports with the default parameters.
 */
package com.priretec.report;

import com.priretec.report.definitions.CommonDefinitions;
import com.priretec.report.definitions.ReportDefinitions;
import com.priretec.report.definitions.parameter.ParameterDefinition;
import com.priretec.report.engine.AbstractReportEngine;
import com.priretec.report.engine.ReportEngineManager;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;

/**
 * Отчет: описание и построение его механизмом отчетов, тип которого задан в описании.
 */
public class Report extends AbstractReportComponent
{
    private ReportDefinitions reportDefinitions;

    public ReportDefinitions getReportDefinitions()
    {
        return reportDefinitions;
    }

    /**
     * Признаки печати и просмотра берутся из общих настроек описания.
     */
    public void setReportDefinitions( ReportDefinitions reportDefinitions )
    {
        this.reportDefinitions = reportDefinitions;
        // Setting definitions overwrites any print or show flag set earlier; a later setPrint or
        // setShow overrides them again.
        CommonDefinitions commonDefinitions = reportDefinitions.getCommonDefinitions();
        setPrint( commonDefinitions.isPrint() );
        setShow( commonDefinitions.isShowReport() );
    }

    public String getTitle()
    {
        return reportDefinitions.getTitle();
    }

    public boolean isReportGroup()
    {
        return false;
    }

    public boolean hasGuiParameters()
    {
        // Returns true at the first visible definition; an empty list or only hidden definitions
        // give false, meaning no dialog is needed.
        for ( Iterator it = reportDefinitions.getParametersDefinitions().iterator(); it.hasNext(); )
        {
            if ( ( (ParameterDefinition)it.next() ).isVisible() )
                return true;
        }
        return false;
    }

    /**
     * По параметру на каждое описание; значение - значение по умолчанию или null.
     */
    public List getBlankParameters()
    {
        List result = new ArrayList();
        for ( Iterator it = reportDefinitions.getParametersDefinitions().iterator(); it.hasNext(); )
        {
            ParameterDefinition definition = (ParameterDefinition)it.next();
            String defaultValue = definition.getDefaultDefinition();
            // An empty or missing default becomes a null value rather than an empty array; for
            // example, a default of "10" gives the one-element array {"10"}.
            Object[] value = ( defaultValue == null || defaultValue.length() == 0 ) ? null : new Object[] { defaultValue };
            result.add( new ReportParameter( definition.getParameterName(), value ) );
        }
        return result;
    }

    public void addToMenu( JMenu menu, IActionAccess acc )
    {
        menu.add( createMenuItem( getTitle(), acc ) );
    }

    public void execute( IActionAccess acc ) throws Exception
    {
        Object parameters = prepareParameters( acc );
        // Null means the user cancelled, so nothing is built; any other result is cast to List, so
        // a manager must return a List or a ClassCastException follows.
        if ( parameters != null )
            execute( (List)parameters, acc.getParentComponent() );
    }

    /**
     * Строит отчет с данными значениями параметров.
     */
    void execute( List parameters, Component parentComponent ) throws Exception
    {
        // A new engine is created for every run, so no engine state carries over between reports.
        AbstractReportEngine engine = ReportEngineManager.create( reportDefinitions.getEngineType() );
        engine.setReportEventListener( getReportEventListener() );
        engine.execute( reportDefinitions, parameters, isPrint(), isShow(), parentComponent );
    }

    /**
     * Выгружает отчет с параметрами по умолчанию в файл в формате с данным кодом.
     */
    public boolean exportToFile( short format, String fileName ) throws Exception
    {
        AbstractReportEngine engine = ReportEngineManager.create( reportDefinitions.getEngineType() );
        // The format code is passed through unchanged, and the boolean result is whatever the
        // engine reports.
        return engine.exportToFile( reportDefinitions, getBlankParameters(), format, fileName );
    }
}
