/*
 * Stand-in for the Crystal Reports print engine (a native Windows host that is not
 * rebuilt). Report lists and parameter dialogs work as usual; building, printing or
 * exporting a report tells the user that the engine is not available here.
 */
package com.priretec.report.engine;

import com.priretec.report.definitions.ReportDefinitions;

import java.awt.Component;
import java.util.List;

public class CrystalEngine extends AbstractReportEngine
{
    private static final String NOT_AVAILABLE = "Механизм отчетов Crystal Reports на этом компьютере недоступен";

    public void execute( ReportDefinitions reportDefinitions, List parameters, boolean print, boolean show,
                         Component parentComponent ) throws Exception
    {
        throw new Exception( NOT_AVAILABLE + ": отчет \"" + reportDefinitions.getTitle() + "\" ("
                + reportDefinitions.getReportFileName() + ") не может быть построен." );
    }

    public boolean exportToFile( ReportDefinitions reportDefinitions, List parameters, short format, String fileName )
            throws Exception
    {
        throw new Exception( NOT_AVAILABLE + ": отчет \"" + reportDefinitions.getTitle() + "\" не может быть выгружен в файл "
                + fileName + "." );
    }

    /**
     * Saves the report of the given print job in the engine's own file format.
     */
    public static void PEExportToSeagateCrystalReportFile( short printJob, String fileName ) throws Exception
    {
        throw new Exception( NOT_AVAILABLE + ": отчет не может быть сохранен в файл " + fileName + "." );
    }
}
