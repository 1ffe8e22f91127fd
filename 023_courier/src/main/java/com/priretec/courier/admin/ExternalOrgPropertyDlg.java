/*
 * Shows a tabbed property dialog for an organisation, validates what was entered and saves the
 * organisation together with its encryption keys, signature key levels and document-blocking
 * settings. configureMainPanel builds the tabs, adding the network address and document-blocking
 * tabs only when an existing organisation is edited. It then looks for the exchange agreement
 * combo box inside the attributes panel and routes its selection events to itemStateChanged.
 * checkOrgFields runs the inherited checks and then this class's own, reports the first failure in
 * a message box and switches to the tab holding the bad data. close saves only for RET_OK and
 * keeps the dialog open whenever a check or save fails.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanListEditView;
import com.priretec.beans.BeanPropertyPanel;
import com.priretec.beans.views.PropertyView;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.manager.CoreManager;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.ui.MsgBox;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.EventHandler;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class ExternalOrgPropertyDlg extends OrgPropertyDlg<ExternalOrg> {

   private static final long serialVersionUID = 1402697143408782291L;

   private BeanListEditView<NetworkAddress> netAddressView;

   /**
    * Set only by createDocLockingPanel, which runs only when editing an existing organisation, so
    * this stays null during creation. checkOrgFields tests for that null, and close guards its use
    * with creationTime.
    */
   private DocLockingPanel incomingDocLockingPanel;

   private DocLockingPanel outgoingDocLockingPanel;
   
	public static final String EXT_ORG_PD_DEFAULT_HELP_ID = "com.priretec.courier.admin.ExternalOrgPropertyDlg.helpID";

   public ExternalOrgPropertyDlg (Window parent,
                                  ExternalOrg _org,
                                  boolean _creationTime,
                                  String helpID, HelpBroker HB) throws Exception {
      // The organisation's string form is appended to the title only when an existing organisation
      // is edited.
      super (parent, _creationTime ? "Свойства нового корреспондента" : "Свойства корреспондента "+_org, _org, _creationTime, helpID, HB);
   }

   protected void configureMainPanel (JTabbedPane tp) throws Exception {
      tp.addTab ("Реквизиты", createAttributesPanel());
      tp.addTab ("Ключи подписи", createSignPanel());
      tp.addTab ("Ключи шифрования", createCryptoKeysPanel());
      // This tab order fixes the indices that checkOrgFields selects on error: 0 attributes, 1
      // signature keys, 2 encryption keys, 3 network address, 4 document blocking. Tabs 3 and 4
      // exist only when editing.
      if (!creationTime) {
         tp.addTab ("Адрес в сети передачи", createNetworkAddressPanel());
         tp.addTab ("Блокировка документов", createDocLockingPanel());
      }

      // Must run after createAttributesPanel, because it searches the component tree of
      // attribPanel.
      findExchangeAgreement();
   }

   protected JComponent createAttributesPanel() throws Exception {
      attribPanel = new BeanPropertyPanel(org, creationTime);
      stateableHolder.registryStateable (attribPanel, "Attributes");
      return attribPanel;
   }

   private void findExchangeAgreement() {
      Component[] components = attribPanel.getComponents();
      JComboBox comboBox = findExchangeAgreement(components);
      // EventHandler builds a listener that calls this.itemStateChanged with the whole ItemEvent,
      // which is what the empty property name selects. If no combo box is found, no listener is
      // attached.
      if(comboBox != null)
         comboBox.addItemListener (EventHandler.create(ItemListener.class, this, "itemStateChanged", ""));
   }

   /**
    * Depth-first search by component name in which the first match wins. A component named
    * exchangeAgreement is cast to a PropertyView whose inner component is cast to JComboBox, and
    * those casts throw if the types differ. A matching component is not searched inside, and a
    * nested search that returns null lets the loop move on to the next sibling.
    */
   private JComboBox findExchangeAgreement(Component[] components) {
      JComboBox result = null;
      for (Component component : components) {
         if ("exchangeAgreement".equals(component.getName())) {
            result = (JComboBox)((PropertyView)component).getComponent();
            break;
         }
         if (component instanceof Container) {
            result = findExchangeAgreement(((Container)component).getComponents());
            if(result != null)
               return result;
         }
      }
      return result;
   }

   protected List<CryptoKey> getAvailableCryptoKeys() throws SQLException {
      // Needs the organisation to have an exchange agreement. Only keys whose algorithm matches
      // that agreement's algorithm are offered.
      CryptoAlgorithm validAlg = org.getExchangeAgreement().getCryptoAlgorithm();
      return Session.getCoreManager().getCryptoManager().getCryptoKeyListByAlgorithm(validAlg);
   }

   private JComponent createNetworkAddressPanel() throws Exception {
      DBMS dbms = Session.getCoreManager().getDBMS();
      netAddressView = new NetworkAddressListView (org,
                                                   Session.getCoreManager().getNetworkManager()
                                                   .getNetworkAddressListByOrg (org),
                                                   dbms);
      stateableHolder.registryStateable (netAddressView, "NetworkAddressView");
      return new com.priretec.ui.ToolbaredPanel (netAddressView);
   }

   /**
    * Counts the keys whose algorithm equals alg. For keys with algorithms A, A and B, and alg A,
    * the result is 2.
    */
   private int countKeysForAlg(List<CryptoKey> keys, CryptoAlgorithm alg) {
      int n = 0;
      for (Iterator<CryptoKey> iter= keys.iterator(); iter.hasNext();) {
         CryptoKey key= iter.next();
         if (key.getAlgorithm().equals(alg))
            n++;
      }
      return n;
   }

   /**
    * If the inherited checks fail, false is returned without running these checks. Each check here
    * throws with its own message, and the catch shows that message, selects the tab stored in
    * index and returns false. index starts at 0, so the client-type failure shows the attributes
    * tab.
    */
   protected boolean checkOrgFields(Org organization) {
      boolean result = super.checkOrgFields(organization);
      if(result) {
         ExternalOrg extorg = (ExternalOrg)organization;
         int index = 0;
         try {
            if(!extorg.isUsesThickClient() && !extorg.isUsesThinClient())
               throw new Exception(new StringBuffer("Необходимо указать тип программного обеспечения,\n")
                                   .append("используемого корреспондентом для получения документов.").toString());
            ExchangeAgreement agreement = extorg.getExchangeAgreement();
            List<CryptoKey> keys = cryptoKeyAccessView.getCryptoKeyList();
            // keysCount is based on the keys currently shown in the encryption keys view, not on
            // saved keys. For example, an agreement without multicast support and two keys for its
            // algorithm gives 2, fails the next check and selects tab 2. Zero keys with an
            // algorithm that needs keys fails the check after that.
            int keysCount = countKeysForAlg(keys, agreement.getCryptoAlgorithm());
            // Проверить корректность выбранного формата зашифрования для многоадресного шифрования
            if(!agreement.isMulticastSupport() && (keysCount > 1)) {
               index = 2; // 2 - вкладка "Ключи шифрования"
               String message = new StringBuffer("Выбранный Вами формат шифрования не поддерживает многоадресное\n")
               .append("шифрование. Необходимо оставить только один ключ для выбранного\n")
               .append("алгоритма шифрования.").toString();
               throw new Exception(message);
            }
            // Проверить что для выбранного формата выбрано требуемое количество секретных ключей
            if(agreement.getCryptoAlgorithm().isKeysNeeded() && (keysCount < 1)) {
               index = 2; // 2 - вкладка "Ключи шифрования"
               throw new Exception(new StringBuffer("Для выбранного Вами формата шифрования нужно указать хотя бы\n")
               .append("один ключ шифрования для выбранного алгоритма шифрования.").toString());
            }
            // Проверить что набор блокируемых типов документов корректно указан
            if(incomingDocLockingPanel != null) {
               index = 4; // 4 - вкладка "Блокировка документов"
               incomingDocLockingPanel.checkLockedDocTypes();
            }
            if(outgoingDocLockingPanel != null) {
               index = 4; // 4 - вкладка "Блокировка документов"
               outgoingDocLockingPanel.checkLockedDocTypes();
            }
         } catch (Exception e) {
            JOptionPane.showMessageDialog(ExternalOrgPropertyDlg.this, e.getMessage(), "Ошибка", 
                                          JOptionPane.ERROR_MESSAGE);
            mainPanel.setSelectedIndex(index);
            result = false;
         }
      }
      return result;
   }

   private JComponent createDocLockingPanel() throws Exception {
      final JTabbedPane result = new JTabbedPane();
      //Прием документов
      incomingDocLockingPanel = DocLockingPanel.getInstance(org, mainPanel, 1);
      result.add("Прием документов", incomingDocLockingPanel);
      //Отправка документов
      outgoingDocLockingPanel = DocLockingPanel.getInstance(org, mainPanel, 2);
      result.add("Отправка документов", outgoingDocLockingPanel);
      return result;
   }

   /**
    * close. Сохраняет организацию и ключи шифрования.
    *
    * @param retStatus int
    */
   protected void close(int retStatus) {
      // Only RET_OK validates and saves. If validation or saving fails, allOk is false and the
      // dialog stays open. Any other status closes without saving.
      boolean allOk = true;
      if (retStatus == RET_OK) {
         try {
            allOk = checkChanges();
            if (allOk) {
               // Changes are applied to org before the first save, so that save stores the edited
               // attributes.
               applyChanges(org);
               CoreManager coreManager = Session.getCoreManager();
               DBMSObjectFactory.getInstance().save(coreManager.getDBMS(), org);
               List<CryptoKey> keys = cryptoKeyAccessView.getCryptoKeyList();
               coreManager.getCryptoManager().setCryptoKeyListByOrg(org, keys);
               coreManager.getSignManager().setSignKeyLevelListForOrg(org, keyLevelsView.getList());
               if(!creationTime) {
                  // Locked types are set before isAllDocsBlocked is read. org is then saved a
                  // second time so the computed blocking state is stored too.
                  this.incomingDocLockingPanel.setLockedDocTypes();
                  this.outgoingDocLockingPanel.setLockedDocTypes();
                  // Bit 1 marks incoming documents as all blocked and bit 2 outgoing ones. Both
                  // blocked gives 3, only outgoing gives 2, and neither gives 0.
                  int docBlockingState = 0;
                  if(this.incomingDocLockingPanel.isAllDocsBlocked())
                     docBlockingState = docBlockingState | 1;
                  if(this.outgoingDocLockingPanel.isAllDocsBlocked())
                     docBlockingState = docBlockingState | 2;
                  org.setDocBlockingState(docBlockingState);
                  DBMSObjectFactory.getInstance().save(coreManager.getDBMS(), org);
               }
               // Runs only after every save has succeeded. An exception anywhere in this sequence,
               // even after a save has already been written, is shown to the user and keeps the
               // dialog open.
               createRouteDir(false);
            }
         } catch (Exception e) {
            MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов организации", e);
            allOk = false;
         }
      }
      if(allOk)
         super.close(retStatus);
   }

   public void itemStateChanged (ItemEvent evt) { // Выбрали или отменили формат шифрования
      try {
         if (evt.getStateChange() == ItemEvent.SELECTED) {
         }
      } catch (Exception ex) {
         MsgBox.showErrorMessage(this, "Ошибка при установке списка доступных ключей", ex);
      }
   }

}
