/*
 * Edits a local organisation in a tabbed dialog and, on OK, checks the input and writes the
 * organisation and its related lists to the database in one transaction. configureMainPanel builds
 * the tabs and creates the views that close later reads back: encryption keys, key levels,
 * transports and correspondent groups. close runs checkChanges and applies the edited fields, with
 * FolderSetter keeping the folder references across that step. It then requires a working folder
 * and saves the folder tree, the organisation, keys, transports and groups. Next it grants access
 * to the current user and, for a new organisation, to the user's group, and fires change events
 * before commit. The creationTime flag decides which tabs exist and which steps run.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanListEditView;
import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.event.FolderTreeChangeEvent;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.view.basic.Folder.FolderEditPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.manager.CoreManager;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.process.history.SystemHistoryEvent;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class LocalOrgPropertyDlg extends OrgPropertyDlg<LocalOrg> {

    private static final long serialVersionUID = -4995298435808970896L;

    /**
     * Stays null when the dialog is opened for a new organisation, because the transports tab is
     * added only when creationTime is false; close reads it only in that case.
     */
    private BeanListEditView<NetworkAccess> transportView;
    private SubSetPanel<AbonentGroup> extOrgsAccessView;
    /**
     * Its initial state comes from the organisation's isToAllOrgsAccess, and close copies it back
     * into the organisation after applyChanges.
     */
    private JCheckBox toAllOrgsAccess;

    public static final String LOCAL_ORG_PD_DEFAULT_HELP_ID = "com.priretec.courier.admin.LocalOrgPropertyDlg.helpID";

    /**
     * The title names the organisation through its string form only when an existing one is
     * edited; a new one gets a fixed title.
     */
    public LocalOrgPropertyDlg(Window parent, LocalOrg _org, boolean _creationTime,
            String helpID, HelpBroker HB) throws Exception {
        super(parent, _creationTime ?
                "Свойства новой организации" : "Свойства организации " + _org,
                _org, _creationTime, helpID, HB);
    }

    /**
     * Tab order matters: checkOrgFields selects index 2 and checkFolders index 0 of mainPanel to
     * show the faulty tab, which here are the encryption keys and the attributes tabs. The
     * transports tab is left out for a new organisation, since createTransportPanel loads
     * transports by organisation.
     */
    protected void configureMainPanel(JTabbedPane tp) throws Exception {
        tp.addTab("Реквизиты", createAttributesPanel());
        tp.addTab("Ключи подписи", createSignPanel());
        tp.addTab("Ключи шифрования", createCryptoKeysPanel());
        tp.addTab("Папки", createFoldersPanel());
        if (!creationTime)
            tp.addTab("Способы связи", createTransportPanel());
        tp.addTab("Корреспонденты", createExtOrgsPanel());
    }

    protected JComponent createAttributesPanel() throws Exception {
        attribPanel = new BeanPropertyPanel(org, creationTime);
        stateableHolder.registryStateable(attribPanel, "Attributes");
        HelpManager.setHelpIDString(attribPanel, "Topic_73");
        return attribPanel;
    }

    protected List<CryptoKey> getAvailableCryptoKeys() throws SQLException {
        return Session.getCoreManager().getCryptoManager().getCryptoKeyList();
    }

    private JComponent createFoldersPanel() {
        // edit is true only for an organisation that already has a non-zero DBID; a new, unsaved
        // one gets false.
        boolean edit = org != null && org.getDBID() != 0;
        FolderEditPanel view = new FolderEditPanel(org, edit);
        HelpManager.setHelpIDString(view, "Topic_74");
        return new JScrollPane(view);
    }

    private JComponent createTransportPanel() throws Exception {
        DBMS dbms = Session.getCoreManager().getDBMS();
        // Loads the organisation's current transports; close writes the edited list back through
        // setListForOrg.
        List<NetworkAccess> transports =
            Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(org);
        transportView = new NetworkAccessListView(org, transports, dbms);
        stateableHolder.registryStateable(transportView, "TransportView");
        HelpManager.setHelpIDString(transportView, "Topic_75");
        return new ToolbaredPanel(transportView);
    }

    private JComponent createExtOrgsPanel() throws Exception {
        JPanel p = new JPanel(new BorderLayout());
        // External orgs access
        List<AbonentGroup> allOrgs
            = Session.getCoreManager().getOrgManager().getAbonentGroups();
        List<AbonentGroup> groupOrgs
            = Session.getCoreManager().getOrgManager().getAbonentGroups(org);
        extOrgsAccessView = new SubSetPanel<AbonentGroup>(
                "Группы корреспондентов", "Доступные", allOrgs, groupOrgs);
        extOrgsAccessView.setToolTipText("Доступ к корреспондентам");
        HelpManager.setHelpIDString(extOrgsAccessView, "Context_String_213");

        toAllOrgsAccess
            = new JCheckBox("Разрешить доступ ко всем корреспондентам",
                    org.isToAllOrgsAccess());
        toAllOrgsAccess.setToolTipText("Разрешить доступ ко всем корреспондентам");
        p.add(toAllOrgsAccess, BorderLayout.NORTH);
        p.add(new JScrollPane(extOrgsAccessView), BorderLayout.CENTER);

        return p;
    }

    /**
     * Compares every pair of distinct list entries by algorithm and returns false on the first
     * match, so at most one key per algorithm passes. Example: keys A and B both with algorithm X
     * give false; an empty or one-element list gives true. Entries are compared by reference, so
     * one key object listed twice is only compared with other objects.
     */
    private boolean checkCryptoKeyList(List<CryptoKey> keys) {
        for (CryptoKey key : keys) {
            for (CryptoKey checkKey : keys) {
                if (key != checkKey) {
                    if ((key.getAlgorithm()).equals(checkKey.getAlgorithm()))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * The key check runs only after the superclass checks pass; on a repeated algorithm it shows
     * an error and switches mainPanel to index 2 so the user sees the key list.
     */
    protected boolean checkOrgFields(Org organization) {
        boolean result = super.checkOrgFields(organization);
        if (result) {
            List<CryptoKey> keys = cryptoKeyAccessView.getCryptoKeyList();
            if (!checkCryptoKeyList(keys)) {
                StringBuffer b = new StringBuffer()
                    .append("Вы указали несколько ключей шифрования для одного\n")
                    .append("алгоритма. Необходимо оставить только один ключ.");
                String message = b.toString();
                JOptionPane.showMessageDialog(this,
                        message,
                        "Ошибка",
                        JOptionPane.ERROR_MESSAGE);
                mainPanel.setSelectedIndex(2);
                result = false;
            }
        }
        return result;
    }

    /**
     * Only RET_OK saves. Any other status closes without saving. If a check or the save
     * fails, the dialog stays open.
     */
    protected void close(int retStatus) {
        boolean allOk = true;
        if (retStatus == RET_OK) { // pressed OK button
            try {
                // Each check can set allOk to false, which keeps the dialog open without anything
                // being written to the database.
                allOk = checkChanges();
                // save folders
                if (allOk) {
                    // Captures the folder references before applyChanges and puts them back after
                    // it; for a new organisation the root, default and trash folders are restored,
                    // while for an existing one setFolders changes nothing.
                    FolderSetter folderSetter = new FolderSetter();
                    folderSetter.saveFolders(org);
                    applyChanges(org);
                    org.setToAllOrgsAccess(toAllOrgsAccess.isSelected());
                    // restore folders
                    folderSetter.setFolders(org);
                    // A missing working folder is caught after the edits are applied but before
                    // the transaction opens, so nothing is written.
                    allOk = checkFolders();
                    if (allOk) {
                        CoreManager coreManager = Session.getCoreManager();
                        DBMS db = coreManager.getDBMS();
                        // All saves from here to commit run in one transaction; if any step
                        // throws, commit is skipped, closeTransaction still runs in finally, and
                        // the catch below reports the error and keeps the dialog open.
                        db.openTransaction();
                        try {
                            // the folder tree first (its new folders take their ids), then the
                            // organisation; a new organisation's id is known only after its save
                            coreManager.save(org.getRootFolder());
                            coreManager.save(org);
                            if (creationTime) {
                                // Second save of the root folder, now linked to the id the
                                // organisation received from its own save.
                                org.getRootFolder().setLocalOrgId(org.getDBID());
                                coreManager.save(org.getRootFolder());
                            }
                            // 2.1 set cryptokeys
                            List<CryptoKey> keys = cryptoKeyAccessView.getCryptoKeyList();
                            coreManager.getCryptoManager().setCryptoKeyListByOrg(org, keys);
                            // 2.2 set key levels
                            coreManager.getSignManager().setSignKeyLevelListForOrg(
                                    org, keyLevelsView.getList());
                            // 3. save transport modes for org
                            if (!creationTime) {
                                // Guarded by creationTime because transportView exists only for an
                                // existing organisation; the view's list is copied into a new
                                // ArrayList.
                                coreManager.getNetworkManager().setListForOrg(org,
                                        new ArrayList<NetworkAccess>(transportView.getList()));
                            }
                            // 4. save access for groups
                            coreManager.getOrgManager().setAbonentGroups(org,
                                    extOrgsAccessView.getSelectedElements());

                            // 5. grant access to Org for current user
                            User user = Session.getSession().getCurrentUser();
                            // setAccessForCurrentUser may append this organisation to accOrgs
                            // before firePropertiesChange passes the list on in the folder tree
                            // event, so the event covers a newly created organisation.
                            List<LocalOrg> accOrgs =
                                coreManager.getOrgManager().getLocalOrgsByUser(user);
                            // 5.1 update database
                            setAccessForCurrentUser(user, accOrgs);
                            // 6. grant access to Root Folder to current userGroup
                            setAccessForCurrentUserGroup();
                            // 7. notify about changes
                            firePropertiesChange(accOrgs);
                            // The events above fire before this commit, so listeners run while the
                            // transaction is still open.
                            db.commitTransaction();
                        } finally {
                            db.closeTransaction();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception from the checks, the saves or the transaction lands here; allOk
                // false keeps the dialog open after the message.
                MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов " +
                        "организации", ex);
                allOk = false;
            }
        }
        if (allOk)
            super.close(retStatus);
    }

    /**
     * Requires a working (default) folder; without one it shows an error, selects index 0 of
     * mainPanel and returns false.
     */
    private boolean checkFolders() {
        boolean result = true;
        if (org.getDefaultFolder() == null) {
            JOptionPane.showMessageDialog(this,
                    "Не установлена 'Рабочая папка'",
                    "Ошибка",
                    JOptionPane.ERROR_MESSAGE);
            mainPanel.setSelectedIndex(0);
            result = false;
        }
        return result;
    }

    /**
     * Only for a new organisation: loads the ACL of the current user's group, appends an entry for
     * the new root folder with tree editing allowed, and saves the ACL for that group through the
     * session DBMS that close holds in an open transaction.
     */
    private void setAccessForCurrentUserGroup() throws SQLException {
        if (creationTime) {
            RootFolder rootFolder = org.getRootFolder();
            User user = Session.getSession().getCurrentUser();
            DBMS db = Session.getCoreManager().getDBMS();
            FolderACL folderACL = FolderACL.getFolderACL(db, user.getUserGroup());
            List<FolderACL.AccessControl> aclList = folderACL.getACL();
            FolderACL.AccessControl accessControl = new FolderACL.AccessControl(rootFolder);
            accessControl.setAllowTreeEdit(true);
            aclList.add(accessControl);
            folderACL.setACL(aclList);
            folderACL.save(db, user.getUserGroup());
        }
    }

    /**
     * Sends two events through the StateFlags singleton: a folder tree change carrying the
     * organisations the user can access, and a sign keys change for this organisation.
     */
    private void firePropertiesChange(List<LocalOrg> accOrgs) {
        FolderTreeChangeEvent folderChangeEvent =
            new FolderTreeChangeEvent(this, accOrgs);
        StateFlags.getInstance().dataStructureChanged(folderChangeEvent);
        SignKeysChangeEvent signKeysChangeEvent =
            new SignKeysChangeEvent(org);
        StateFlags.getInstance().dataStructureChanged(signKeysChangeEvent);
    }

    /**
     * Only for a new organisation not yet in the list: appends it to accOrgs (the caller's list
     * changes too), writes the user's full LocalOrg access list through AccessManager, and records
     * a UserOrgsAccessChange event with the user's login name.
     */
    private void setAccessForCurrentUser(User user, List<LocalOrg> accOrgs) throws SQLException {
        if (creationTime && !accOrgs.contains(org)) {
            DBMS db = Session.getCoreManager().getDBMS();
            accOrgs.add(org);
            AccessManager.setAccess(db, "LocalOrg", user, accOrgs);
            SystemHistoryEvent event =
                new SystemHistoryEvent(EventTypes.UserOrgsAccessChange,
                        user.getLoginName());
            EventsHistory.getInstance().registerEvent(event);
        }
    }

    /**
     * Holds folder references across applyChanges in close and reads creationTime of the enclosing
     * dialog, so default and trash folders are kept and restored only for a new organisation.
     * saveFolders must run before setFolders, otherwise setFolders puts null references into the
     * organisation.
     */
    class FolderSetter {
        RootFolder rootFolder;
        Folder defaultFolder;
        Folder trashFolder;

        void saveFolders(LocalOrg org) {
            rootFolder = org.getRootFolder();
            if (creationTime) {
                defaultFolder = org.getDefaultFolder();
                trashFolder = org.getTrashFolder();
            }
        }
        void setFolders(LocalOrg org) {
            if (creationTime) {
                org.setRootFolder(rootFolder);
                org.setDefaultFolder(defaultFolder);
                org.setTrashFolder(trashFolder);
            }
        }
    }
}
