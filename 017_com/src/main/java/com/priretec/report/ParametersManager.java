package com.priretec.report;

import com.priretec.ui.action.IActionAccess;

import java.util.List;

/**
 * Подготавливает значения параметров отчета перед его построением.
 */
public abstract class ParametersManager
{
    /**
     * Возвращает подготовленные параметры (см. IReportComponent.getBlankParameters)
     * или null, если пользователь отказался от построения отчета.
     */
    public abstract Object prepareParameters( IActionAccess actionAccess, IReportComponent reportComponent ) throws Exception;

    /**
     * Передает заполненные параметры на построение отчета.
     */
    protected Object processPreparedParameters( IReportComponent reportComponent, List parameters ) throws Exception
    {
        return parameters;
    }
}
