package com.priretec.report;

/**
 * Источник событий отчета, у которого получатель может запросить свойства задачи
 * печати (например, "documents" - документы, по которым построен отчет).
 */
public interface IReportCallback
{
    Object getProperty( String name );
}
