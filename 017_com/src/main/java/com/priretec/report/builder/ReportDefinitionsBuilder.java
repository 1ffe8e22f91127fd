package com.priretec.report.builder;

import com.priretec.report.definitions.ReportDefinitions;

/**
 * Создает описания отчетов.
 */
public class ReportDefinitionsBuilder
{
    /**
     * Описание без параметров, с механизмом Crystal и общими настройками по умолчанию
     * (без печати, с просмотром).
     */
    public static ReportDefinitions createDefaultDefinitions()
    {
        return new ReportDefinitions();
    }
}
