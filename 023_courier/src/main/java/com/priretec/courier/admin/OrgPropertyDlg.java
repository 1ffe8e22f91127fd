/*
 * Base dialog for editing an organization's properties, typed by the kind of Org it edits. The
 * constructor stores the org and the creation flag, then init builds a tabbed pane whose tabs a
 * subclass adds in configureMainPanel, drawing on the shared crypto-key and signing-level panels.
 * Validation runs on a clone, so a rejected edit never touches org: the attribute values are
 * copied into the clone, then the name, its uniqueness on creation and the exchange format are
 * checked. createRouteDir builds the route folders linking this org to its counterparts.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.crypt.crypto.CryptoKeyAccess;
import com.priretec.courier.admin.crypt.crypto.CryptoKeyAccessListView;
import com.priretec.courier.admin.crypt.sign.SignKeyLevelListView;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

abstract class OrgPropertyDlg <T extends Org> extends OKCancelDlg implements PropertyChangeListener {
    private static final long serialVersionUID = 5398562342037668949L;
    
    protected T org;
    protected BeanPropertyPanel attribPanel;
    protected SignKeyLevelListView keyLevelsView;    
    protected CryptoKeyAccessListView cryptoKeyAccessView;
    protected JTabbedPane mainPanel;
    /**
     * True when the dialog edits a new org; only then is the system name checked for uniqueness.
     */
    protected boolean creationTime;
    /**
     * Set to true by propertyChange once the crypto key access list reports a change.
     */
    private boolean cryptoKeyAccessChanged;
    
    
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.OrgPropertyDlg.helpID";
    
    protected OrgPropertyDlg(Window parent, String title, T _org, boolean _creationTime, String helpID, HelpBroker HB) throws Exception {
        super(parent, title, helpID, HB);
        
        // Both fields must be assigned before init, because the subclass's configureMainPanel runs
        // inside init and reads them.
        org = _org;
        creationTime = _creationTime;
        init();
        pack();
        setLocationRelativeTo(parent);
    }


    /**
     * Builds the tabbed main panel and the button panel
     */
    protected void init() throws Exception {
        Container cnt = getContentPane();
        
        mainPanel = new JTabbedPane();
        configureMainPanel(mainPanel);
        
        cnt.add(mainPanel, BorderLayout.CENTER);        
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        
    }
    
    //create main panel and add tabs
    protected abstract void configureMainPanel(JTabbedPane mainPanel) throws Exception;
    
    /**
     * applyChanges reads attribPanel, so a subclass must have set it before checkChanges runs.
     */
    protected abstract JComponent createAttributesPanel() throws Exception;    
    
    // returns list of crypto keys available for an organization
    protected abstract List<CryptoKey> getAvailableCryptoKeys() throws SQLException;
    
    /**
     * Wraps each crypto key that the crypto manager lists for this org in a CryptoKeyAccess and
     * passes this dialog, a PropertyChangeListener, to the view. The view is registered for saved
     * state under "CryptoKeyAccessView" and shown inside a toolbared panel.
     */
    protected JComponent createCryptoKeysPanel() throws Exception {
        
        List<CryptoKeyAccess> keyAccess = new ArrayList<CryptoKeyAccess>();
        List<CryptoKey> keys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
        
        for( CryptoKey key : keys ) {
            keyAccess.add( new CryptoKeyAccess(key) );
        }
        
        cryptoKeyAccessView = new CryptoKeyAccessListView( keyAccess, this );
        stateableHolder.registryStateable(cryptoKeyAccessView, "CryptoKeyAccessView");
        
        return new ToolbaredPanel(cryptoKeyAccessView);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) 
    {
        // Only "BeanListChanged" counts; every other property name is ignored.
        if ( evt.getPropertyName().equals("BeanListChanged") ) {
            cryptoKeyAccessChanged = true;                    
        }
        
    }

    /**
     * Returns false if copying the values or any check fails. An exception from clone or
     * applyChanges is logged and shown as an error box.
     */
    protected boolean checkChanges() {
        boolean result = false;
        try {
            Org orgClone = (Org) org.clone();
            applyChanges(orgClone);
            result = checkOrgFields(orgClone);
        }
        catch (Exception e) {
            Msg.logStackTrace(e);
            JOptionPane.showMessageDialog(OrgPropertyDlg.this, 
                    e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    /**
     * Copies the attribute panel's values into the given org, which is the clone when called from
     * checkChanges.
     */
    protected void applyChanges(Org org) throws Exception {
        attribPanel.applyChanges(org);
    }
    
    /**
     * Each check throws, and the single catch shows the first failure's message, logs the trace
     * only at debug level, switches to the first tab and returns false. The checks run in this
     * order: system name present, then spaces, illegal symbols and length up to 255, then
     * uniqueness on creation, then the exchange agreement.
     */
    protected boolean checkOrgFields(Org organization) {
        boolean result = true;
        
        try {

            String systemName = organization.getSystemName();           
            if(null == systemName || 0 == systemName.length()) {
            	  throw new Exception("Системное имя не может быть пустым!");
            }
            
            UserInputField.checkEmptySpace(systemName, "Имя доступа");
            UserInputField.checkIllegalSymbols(systemName, "Системное имя");
            UserInputField.checkWrongSize(systemName, 255, "Системное имя");
            
            if (creationTime) {
                try {
                    // A match means a duplicate: the message says whether it is a local org or a
                    // correspondent and names it, then throws. Only EDBObjectNotFound, meaning the
                    // name is free, is swallowed here; the duplicate's exception reaches the outer
                    // catch.
                    Org existingOrg = Session.getCoreManager().getOrgManager().getOrgBySystemName(systemName);

                    StringBuffer sb = new StringBuffer(20);
                    if(existingOrg instanceof LocalOrg) {
                        sb.append("Локальная организация ");
                    }
                    else {
                        sb.append("Корреспондент ");
                    }

                    sb.append("с таким системным именем уже существует (").append(existingOrg).
                    append(").\n Задайте, пожалуйста, другое имя");

                    throw new Exception(sb.toString());

                }
                catch (EDBObjectNotFound e) {}
            }

            //Обмен документами
            if ( null == organization.getExchangeAgreement() ) {
                throw new Exception("Не указан формат обмена.");
            }

        }
        catch (Exception e) {
            
            if(Msg.isDebugLevel()) {
                Msg.logStackTrace(e);
            }
            
            JOptionPane.showMessageDialog(OrgPropertyDlg.this, 
                    e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);

            mainPanel.setSelectedIndex(0);
            result = false;
        }
        
        return result;
    }
    
    
    /**
     * Lists all signing key levels of this org. The algorithm filter is set only when the org has
     * an exchange agreement that names a sign algorithm; otherwise no filter is set.
     */
    protected JComponent createSignPanel() throws Exception    
    {
        List<SignKeyLevel> keyLevels = Session.getCoreManager().getSignManager().getAllSignKeyLevelListByOrg(org);
        DBMS dbms = Session.getCoreManager().getDBMS();
        keyLevelsView = new SignKeyLevelListView(keyLevels, dbms );
        
        if( (org.getExchangeAgreement() != null) &&
            (org.getExchangeAgreement().getSignAlgorithm() != null) )
        {
            keyLevelsView.setAlgorithmFilter( org.getExchangeAgreement().getSignAlgorithm() );
        }
        
        stateableHolder.registryStateable(keyLevelsView, "KeyLevelsView");
        HelpManager.setHelpIDString( keyLevelsView, "Topic_76");
        
        return new ToolbaredPanel(keyLevelsView);
    }
    
    /**
     * Creates route folders in both directions between this org and each org on the other side: a
     * local org pairs with every external org, and a correspondent with every local org. For
     * example, org A with partner X gives route/A, route/X/A and route/A/X.
     */
    protected void createRouteDir(boolean local) throws Exception {
        File routDir = Session.getSession().getRouteDir();
        File parentDir = makeDir(routDir, org.getSystemName());
        List<Org> orgList = local ? new ArrayList<Org>(Session.getCoreManager().getOrgManager().getExternalOrgList()) :
            	new ArrayList<Org>(Session.getCoreManager().getOrgManager().getLocalOrgList());
        Iterator<Org> orgIter = orgList.iterator();
        while (orgIter.hasNext()) {
            String orgName = orgIter.next().getSystemName();
            makeDir(new File(routDir, orgName), org.getSystemName());
            makeDir(parentDir, orgName);
        }
    }
    
    /**
     * Creates the folder and any missing parents. The mkdirs result is not checked, so the File is
     * returned whether or not it exists afterwards.
     */
    private File makeDir(File parent, String childName) {
        File child = new File(parent, childName);
        if (!child.exists())
            child.mkdirs();
        return child;
    }
}
