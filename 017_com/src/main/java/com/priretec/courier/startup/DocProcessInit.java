/*
 * Loads document-processing configuration in three stages: processing groups, then import systems,
 * then export systems. Each stage catches its own exceptions and reports them with error, so a
 * failure in one stage does not stop the later ones, and startup goes on.
 */
package com.priretec.courier.startup;

import com.priretec.courier.exchange.ExportSystem;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.courier.proc.process.ProcessGroup;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

class DocProcessInit
    extends AbstractStint
{
    private ConfigProp prop;

    public DocProcessInit( ConfigProp _prop ) { prop = _prop; }

    private static final int TOTAL_STAGES = 3;

    public int totalStages() { return TOTAL_STAGES; }

    /**
     * Each load reads its settings from the same configuration passed to the constructor.
     */
    public void execute() throws Exception
    {
        //  процессы
        nextStage( "Инициализация обработчиков документов...", 0 );
        try
        {
            ProcessGroup.loadProcessGroups(prop);
        }
        catch( Exception ex )
        {
            error( "Ошибка при чтении настроек обработки документов:", ex );
        }
        //  системы импорта
        nextStage( "Инициализация систем импорта...", 1 );
        try
        {
            ImportSystem.loadImportSystems(prop);
        }
        catch( Exception ex )
        {
            error( "Ошибка при чтении настроек систем импорта:", ex );
        }
        //  системы экспорта
        nextStage( "Инициализация систем экспорта...", 2 );
        try
        {
            ExportSystem.loadExportSystems(prop);
        }
        catch( Exception ex )
        {
            error( "Ошибка при чтении настроек систем экспорта:", ex );
        }
    }
}
