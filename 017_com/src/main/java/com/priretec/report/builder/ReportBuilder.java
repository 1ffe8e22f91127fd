package com.priretec.report.builder;

import com.priretec.report.Report;
import com.priretec.report.definitions.CommonDefinitions;
import com.priretec.report.definitions.ReportDefinitions;

import org.w3c.dom.Element;

/**
 * Создает отчет по элементу report:
 * <pre>
 * &lt;report title="Документы за период" fileName="Reports/docs.rpt" engine="Crystal" print="false" show="true"&gt;
 *   &lt;parameter .../&gt;
 * &lt;/report&gt;
 * </pre>
 * Пустые engine, print и show оставляют значения по умолчанию (Crystal, без печати,
 * с просмотром).
 */
public class ReportBuilder
{
    public Report create( Element xReport )
    {
        ReportDefinitions reportDefinitions = ReportDefinitionsBuilder.createDefaultDefinitions();
        reportDefinitions.setTitle( xReport.getAttribute( "title" ) );
        reportDefinitions.setReportFileName( xReport.getAttribute( "fileName" ) );
        String engineType = xReport.getAttribute( "engine" );
        if ( engineType.length() != 0 )
            reportDefinitions.setEngineType( engineType );

        CommonDefinitions commonDefinitions = reportDefinitions.getCommonDefinitions();
        commonDefinitions.setPrint( "true".equalsIgnoreCase( xReport.getAttribute( "print" ) ) );
        commonDefinitions.setShowReport( !"false".equalsIgnoreCase( xReport.getAttribute( "show" ) ) );

        reportDefinitions.setParametersDefinitions( new ParameterDefinitionsBuilder().createParameterDefinitions( xReport ) );

        Report report = new Report();
        report.setReportDefinitions( reportDefinitions );
        return report;
    }
}
