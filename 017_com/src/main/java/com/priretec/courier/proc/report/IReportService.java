package com.priretec.courier.proc.report;

import com.priretec.ui.action.IActionAccess;

import java.util.Properties;

import javax.swing.JMenu;

/**
 * Отчетная система, подключаемая через META-INF/services (ReportsInit).
 */
public interface IReportService
{
   /**
    * Строит отчеты по настройкам и добавляет их в меню отчетов.
    */
   void initMenuReportSystem( Properties prop, JMenu reportsMenu, IActionAccess acc ) throws Exception;

   /**
    * Строит отчеты по настройкам.
    */
   void initReportSystem( Properties prop ) throws Exception;
}
