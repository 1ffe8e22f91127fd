/*
 * Builds a tabbed admin panel with three list views over the session's database, creating it once
 * on first request and keeping it for later calls. Two of those views are also kept in fields so
 * that loadData can fill them with abonent groups and recipient lists from the organisation
 * manager. loadData reads those fields, so it needs getPanel to have run first.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.FilterAblePanel;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class ExternalOrgPanelFactory implements AdminPanelFactory {
   protected AbonentGroupListView agroupListView;
   protected RecipientListListView recListView;
   /**
    * Null until the first getPanel call, and that null check is the only thing that limits
    * construction to one time.
    */
   private ReactionTabbedPane externalOrgPane;

   public ExternalOrgPanelFactory() {
      super();
   }

   public Icon getIcon() {
      return null;
   }
   
   
   /**
    * Does nothing, so no listener is attached to the given component.
    */
   public void registerPropertyChangeListener(Component propertyChangeSupport) {
   }

   public String getTitle() {
      return "Корреспонденты";
   }

   public Component getPanel(IChangeComponent parent) throws Exception {
      if (externalOrgPane==null) {
         DBMS dbms = Session.getCoreManager().getDBMS();
         externalOrgPane = new ReactionTabbedPane(parent);
         ExternalOrgListView orgListView = new ExternalOrgListView(dbms);
         HelpManager.setHelpIDString(orgListView, "Topic_167");
         // Only this first view is wrapped in a FilterAblePanel. The other two views are added
         // directly, and only those two are stored in fields for loadData.
         externalOrgPane.addTab("Корреспонденты",null,new FilterAblePanel(orgListView),
         "Корреспонденты");
         agroupListView = new AbonentGroupListView(dbms);
         HelpManager.setHelpIDString(agroupListView, "Topic_210");
         externalOrgPane.addTab("Группы корреспондентов",null,agroupListView,
         "Группы корреспондентов");
         recListView = new RecipientListListView(dbms);
         HelpManager.setHelpIDString(recListView, "Context_String_168");
         externalOrgPane.addTab("Списки рассылок",null,recListView,
         "Списки рассылок");
         externalOrgPane.registerChangeListener();
      }
      return externalOrgPane;
   }

   public String getTooltip() {
      return "Корреспонденты";
   }

   public String getHelpID() {
      return "Topic_94";
   }

   public void loadData() throws Exception {
      // The reads and setList calls are queued on the Swing event thread. loadData therefore
      // returns before the views are filled, and its throws clause never sees database errors from
      // these reads.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            try {
               agroupListView.setList(Session.getCoreManager().getOrgManager().getAbonentGroups());
               recListView.setList(Session.getCoreManager().getOrgManager().getRecipientLists());
            } catch (EDBException ex) {
               // Runnable.run cannot declare EDBException, so it is rethrown unchecked and
               // surfaces on the event thread rather than to loadData's caller.
               throw new RuntimeException(ex);
         }
         }
      });
   }

}
