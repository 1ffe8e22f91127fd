/*
 * Builds the admin panel that lists exchange agreements and fills it from the exchange manager.
 * getPanel must run before loadData, because loadData's deferred task writes into the view that
 * getPanel creates and keeps in the shared field.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Фабрика Панели Управления Соглашениями об обмена.
 *  
 */

public class ExchangeAgreementPanelFactory implements AdminPanelFactory
{

  /**
   * Панель, на которой выводится список соглашений.
   */
  protected ExchangeAgreementListView agreementListView;  

  public ExchangeAgreementPanelFactory()
  {
  }

  public Icon getIcon() 
  {
    return null;
  }

  public Component getPanel(IChangeComponent parent) throws Exception
  {
    DBMS dbms = Session.getCoreManager().getDBMS();
    // Each call replaces the stored view, so later loads fill only the newest panel.
    agreementListView = new ExchangeAgreementListView(dbms);
    return agreementListView;
  }

  public String getTitle()
  {
    return "Форматы"; 
  }

  public String getTooltip()
  {
    return "Соглашения о форматах"; 
  }

  public String getHelpID()
  {
    return "Topic_209";
  }

  public void loadData() throws Exception
  { 

    // The list is set later on the Swing event thread, so loadData returns before the data
    // appears.
    SwingUtilities.invokeLater(     
          new Runnable() 
          { 
            public void run()
            {
              try {  
                agreementListView.setList(Session.getCoreManager().getExchangeManager().getExchangeAgreementList());
              } catch (EDBException ex) 
              {
                // Runnable.run cannot throw checked exceptions, so the failure is wrapped and
                // surfaces on the event thread, not in loadData's caller.
                throw new RuntimeException(ex);
              }

            }
          }    
    ); 
  }

  public void registerPropertyChangeListener(Component wnd)
  {
  }
}
