package com.priretec.report.engine;

/**
 * Создает механизм отчетов по его типу из описания отчета.
 */
public class ReportEngineManager
{
    public static AbstractReportEngine create( String engineType ) throws Exception
    {
        if ( "Crystal".equals( engineType ) )
            return new CrystalEngine();
        throw new Exception( "Неизвестный тип механизма отчетов: " + engineType );
    }
}
