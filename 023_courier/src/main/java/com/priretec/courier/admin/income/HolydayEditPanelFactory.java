/*
 * Supplies the holiday settings tab to the admin UI. The first getPanel call creates one
 * HolidayEditor, and every later call returns that same instance. loadData queues editor.load() on
 * the Swing event thread and rethrows any failure there as a RuntimeException. getPanel must
 * therefore have run before the queued task executes.
 */
package com.priretec.courier.admin.income;

import com.priretec.courier.admin.AdminPanelFactory;
import com.priretec.ui.tab.IChangeComponent;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class HolydayEditPanelFactory implements AdminPanelFactory
{
  /**
   * ссылка на основной объект, управляющий настройкой
   */
  protected HolidayEditor holydayEditPanel;
  public Icon getIcon()
  {
    return null;
  }

  public Component getPanel(IChangeComponent parent) throws Exception
  {
    if (holydayEditPanel == null) {
      holydayEditPanel = new HolidayEditor();
    }
    return holydayEditPanel;
  }

  public String getTitle() {
    return "Выходные дни";
  }

  public String getTooltip()
  {
    return "Настройка выходных дней";
  }

  public String getHelpID()
  {
    return "Topic_216";
  }

  public void loadData() throws Exception
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try {
          holydayEditPanel.load();
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      }
    });
  }

  public void registerPropertyChangeListener(Component propertyChangeSupport) {

  }

}
