package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.LocalOrgPropertyDlg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.LocalOrgDefaultFolderEditor;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.awt.Dialog;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The organisation dialog (Организации → ORG, Модуль → Настройка организации): a network access and a
 * new folder are stored on OK and read back as after a restart; every seeded organisation's working
 * folder is one the dialog offers, and its dialog saves on OK as the administrator, who has no access to it.
 */
class OrgFoldersAndNetworkTest {

    @Test
    void networkAccessAndNewFolderAreStoredByTheOrganisationDialog() throws Exception {
        MainFrame frame = CourierTestHome.start();
        LocalOrg org = (LocalOrg) LocalOrg.getLocalOrg(1);
        RootFolder root = org.getRootFolder();
        // the access as the dialog's list of accesses saves it when it is added
        NetworkAccess access = new NetworkAccess(org);
        access.setName("Общая папка 9624");
        access.setTransportNetwork(Session.getCoreManager().getNetworkManager().getTransportNetworByName("Общая папка"));
        Session.getCoreManager().save(access);
        // the folder as the dialog's "Добавить папку" puts it after Подготовка
        Folder added = new Folder();
        added.setName("Отчеты 9624");
        added.setType(FolderType.getFolderTypeBySystemName("Default"));
        root.addFolderAfter(added, root.getSubFolder("Подготовка"));
        try {
            SwingUtilities.invokeLater(() -> {
                try {
                    new LocalOrgPropertyDlg(frame, org, false, LocalOrgPropertyDlg.LOCAL_ORG_PD_DEFAULT_HELP_ID, null).setVisible(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Dialog dlg = waitDialog(d -> d.getTitle().startsWith("Свойства организации"), "organisation dialog");
            click(dlg, "OK");
            waitFor(() -> !dlg.isShowing(), "dialog closed on OK");

            assertEquals(List.of(List.of(1, 1)), CourierTestHome.rows("SELECT Org, Network FROM NetworkAccess WHERE ID = ?", access.getDBID()));
            // read back from the database as a restart reads it (RootFolder.getFolders), over a connection
            // of its own, whose folder cache leaves the running program's tree as it is
            DBMS system = DBMSObject.getDBMS();
            DBMS fresh = new DBMS(new ConfigProp(new File(CourierTestHome.dir(), "db.cfg").getPath()));
            fresh.openConnection();
            RootFolder reread;
            try {
                DBMSObject.setDBMS(fresh);
                reread = RootFolder.reloadRoot(org);
            } finally {
                DBMSObject.setDBMS(system);
                fresh.closeConnection();
            }
            Folder stored = reread.getSubFolder("Отчеты 9624");
            assertNotNull(stored, "the new folder is in Folder");
            assertEquals(1, reread.getIndex(stored), "after Подготовка");
            assertEquals(1, stored.getLocalOrgId());
            assertTrue(reread.getFirstIndex() < stored.getFirstIndex() && stored.getLastIndex() < reread.getLastIndex(),
                    "inside the root's interval");
        } finally {
            if (root.getSubFolder("Отчеты 9624") != null) {
                root.removeFolder(added);
                root.removeFolderAtDB(added);
                Session.getCoreManager().save(root);
            }
            CourierTestHome.sql("DELETE FROM NetworkAccess WHERE Org = 1");
        }
        assertTrue(CourierTestHome.rows("SELECT ID FROM Folder WHERE Name = ?", "Отчеты 9624").isEmpty());
    }

    @Test
    void everySeededOrganisationsDialogSavesOnOkAsTheAdministrator() throws Exception {
        MainFrame frame = CourierTestHome.start();
        for (Object o : LocalOrg.getLocalOrgList()) { // admin has access to ORG alone
            LocalOrg org = (LocalOrg) o;
            int folder = org.getDefaultFolder().getDBID();
            SwingUtilities.invokeLater(() -> {
                try {
                    new LocalOrgPropertyDlg(frame, org, false, LocalOrgPropertyDlg.LOCAL_ORG_PD_DEFAULT_HELP_ID, null).setVisible(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Dialog dlg = waitDialog(d -> d.getTitle().startsWith("Свойства организации"), "dialog of " + org.getSystemName());
            click(dlg, "OK");
            waitFor(() -> !dlg.isShowing() || messageOver(dlg) != null, "saved " + org.getSystemName());
            String refused = messageOver(dlg);
            if (refused != null) { // the message and the dialog closed for the tests after this one
                answerOptionPane("");
                click(dlg, "Отмена");
            }
            assertNull(refused, org.getSystemName());
            assertEquals(List.of(List.of(folder)), CourierTestHome.rows("SELECT DefaultFolder FROM Org WHERE ID = ?", org.getDBID()));
        }
    }

    /** A message shown over the dialog, or null. */
    private static String messageOver(Dialog dlg) throws Exception {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof Dialog && w.getOwner() == dlg && w.isShowing()) {
                return text((Dialog) w);
            }
        }
        return null;
    }

    @Test
    void seededOrganisationsNameAWorkingFolderTheDialogOffers() throws Exception {
        CourierTestHome.start();
        FolderType offered = new LocalOrgDefaultFolderEditor().getFolderType();
        for (Object o : LocalOrg.getLocalOrgList()) {
            LocalOrg org = (LocalOrg) o;
            assertNotNull(org.getDefaultFolder(), org.getSystemName());
            assertEquals(offered.getDBID(), org.getDefaultFolder().getType().getDBID(), org.getSystemName());
        }
    }
}
