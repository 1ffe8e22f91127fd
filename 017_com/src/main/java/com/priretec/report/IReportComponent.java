package com.priretec.report;

import com.priretec.report.event.ReportEventListener;
import com.priretec.ui.action.IActionAccess;

import java.util.List;

import javax.swing.JMenu;

/**
 * Элемент меню отчетов: отчет или группа отчетов.
 */
public interface IReportComponent
{
    String getTitle();

    boolean isReportGroup();

    /**
     * Есть ли параметры, которые пользователь вводит в диалоге.
     */
    boolean hasGuiParameters();

    /**
     * Параметры со значениями по умолчанию: для отчета - список ReportParameter,
     * для группы - список таких списков, по одному на каждый отчет группы.
     */
    List getBlankParameters();

    void setPrint( boolean print );

    void setShow( boolean show );

    void setParametersManager( ParametersManager parametersManager );

    void setReportEventListener( ReportEventListener reportEventListener );

    void addToMenu( JMenu menu, IActionAccess acc );

    /**
     * Запрашивает параметры и строит отчет.
     */
    void execute( IActionAccess acc ) throws Exception;
}
