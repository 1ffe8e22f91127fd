/*
 * Holds one report's settings as ReportBuilder fills them, starting from the defaults below, so an
 * attribute left unset keeps its default.
 */
package com.priretec.report.definitions;

import com.priretec.report.definitions.parameter.ParameterDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Описание отчета: заголовок, файл отчета, тип механизма отчетов, общие настройки
 * и описания параметров.
 */
public class ReportDefinitions
{
    private String title = "";
    private String reportFileName = "";
    /**
     * ReportEngineManager accepts only "Crystal"; any other value makes engine creation throw.
     */
    private String engineType = "Crystal";
    /**
     * No setter exists; callers change print and show through the returned object.
     */
    private CommonDefinitions commonDefinitions = new CommonDefinitions();
    private List<ParameterDefinition> parametersDefinitions = new ArrayList<ParameterDefinition>();

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getReportFileName()
    {
        return reportFileName;
    }

    public void setReportFileName( String reportFileName )
    {
        this.reportFileName = reportFileName;
    }

    public String getEngineType()
    {
        return engineType;
    }

    public void setEngineType( String engineType )
    {
        this.engineType = engineType;
    }

    public CommonDefinitions getCommonDefinitions()
    {
        return commonDefinitions;
    }

    public List<ParameterDefinition> getParametersDefinitions()
    {
        return parametersDefinitions;
    }

    public void setParametersDefinitions( List<ParameterDefinition> parametersDefinitions )
    {
        // The list is stored as given, not copied.
        this.parametersDefinitions = parametersDefinitions;
    }
}
