/*
 * Builds report components from the given properties through MainReportsBuilder and, for menu
 * setup, reads the built list back from it. Each component is wired to one shared parameters
 * manager and one shared event listener and then added to the reports menu. The menu is disabled
 * when no components are built.
 */
package com.priretec.courier.proc.report;

import com.priretec.courier.report.CourierParametersManager;
import com.priretec.report.IReportComponent;
import com.priretec.report.ParametersManager;
import com.priretec.report.builder.MainReportsBuilder;
import com.priretec.report.event.ReportEventListener;
import com.priretec.ui.action.IActionAccess;

import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;

public class ReportServiceImpl implements IReportService 
{
   @Override
   public void initMenuReportSystem(Properties prop, JMenu reportsMenu, IActionAccess acc) 
         throws Exception
   {
      MainReportsBuilder.initReportComponents(prop);
      
      List<IReportComponent> reportComponents = 
         MainReportsBuilder.getReportComponents();

      // An empty list disables the menu and skips creating the manager and listener.
      if (reportComponents.isEmpty())
         reportsMenu.setEnabled(false);
      else
      {
         // Every component gets these same two instances.
         ParametersManager parametersManager = new CourierParametersManager();
         ReportEventListener reportEventListener = new ReportProcess();
         for (IReportComponent reportComponent : reportComponents)
         {
            reportComponent.setParametersManager(parametersManager);
            reportComponent.setReportEventListener(reportEventListener);
            // Manager and listener are set before addToMenu, so each component is wired before it
            // joins the menu.
            reportComponent.addToMenu(reportsMenu, acc);
         }
      }
   }

   @Override
   public void initReportSystem(Properties prop) throws Exception
   {
      // Runs the same initialization without touching any menu.
      MainReportsBuilder.initReportComponents(prop);
   }
}
