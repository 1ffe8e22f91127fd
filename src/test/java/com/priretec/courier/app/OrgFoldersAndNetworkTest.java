package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.ExternalOrgPropertyDlg;
import com.priretec.courier.admin.LocalOrgPropertyDlg;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.LocalOrgDefaultFolderEditor;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.pd.transport.NetworkAccess;

import java.awt.Dialog;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The organisation dialog (Организации → ORG, Модуль → Настройка организации): a network access and a
 * new folder are stored on OK and read back as after a restart; every seeded organisation's working
 * folder is one the dialog offers; its dialog, and a correspondent's, built after the object cache was emptied,
 * keeps its folders and exchange formats on OK as the administrator, who has no access to it.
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
            RootFolder reread = CourierTestHome.readAgain(() -> RootFolder.reloadRoot(org));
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
    void aFolderAddedAfterOneThatIsNotAChildGoesToTheEnd() {
        Folder parent = new Folder();
        parent.addFolder(-1, new Folder());
        parent.addFolder(-1, new Folder());
        Folder added = new Folder();
        parent.addFolderAfter(added, new Folder());
        assertEquals(2, parent.getIndex(added));
    }

    @Test
    void everySeededOrganisationsDialogSavesOnOkAsTheAdministrator() throws Exception {
        MainFrame frame = CourierTestHome.start();
        for (Object o : LocalOrg.getLocalOrgList()) { // admin has access to ORG alone
            LocalOrg org = (LocalOrg) o;
            String query = "SELECT ExchangeAgreement, DefaultFolder, TrashFolder FROM Org WHERE ID = ?";
            List<List<Object>> stored = CourierTestHome.rows(query, org.getDBID());
            org.getExchangeAgreement(); // as the list of organisations shows it
            okWithNoChange(() -> new LocalOrgPropertyDlg(frame, org, false, LocalOrgPropertyDlg.LOCAL_ORG_PD_DEFAULT_HELP_ID, null),
                    "Свойства организации", org.getSystemName());
            assertEquals(stored, CourierTestHome.rows(query, org.getDBID()), org.getSystemName());
        }
    }

    @Test
    void correspondentReadAgainSavesOnOkWithItsCipherKey() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // a correspondent under an agreement other than the first of the list, with the cipher key its format asks for
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9381, 'READ_9381', 'Корреспондент 9381', 400, 0)",
                "INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, SystemName) VALUES (9381, 'read-9381', 1, 'read-9381', 'read-9381', 'read-9381')",
                "INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (9381, 9381)");
        try {
            ExternalOrg org = CourierTestHome.readAgain(() -> { // the list of correspondents holds it and its agreement
                ExternalOrg read = ExternalOrg.getExternalOrg(9381);
                read.getExchangeAgreement();
                return read;
            });
            String query = "SELECT ExchangeAgreement, SendDocLog, UsesThickClient, UsesThinClient FROM Org WHERE ID = ?";
            List<List<Object>> stored = CourierTestHome.rows(query, 9381);
            okWithNoChange(() -> new ExternalOrgPropertyDlg(frame, org, false, ExternalOrgPropertyDlg.EXT_ORG_PD_DEFAULT_HELP_ID, null),
                    "Свойства корреспондента", "READ_9381");
            assertEquals(stored, CourierTestHome.rows(query, 9381));
        } finally {
            CourierTestHome.sql("DELETE FROM OrgCryptoKeys WHERE Org = 9381", "DELETE FROM CryptoKey WHERE ID = 9381", "DELETE FROM Org WHERE ID = 9381");
        }
    }

    @Test
    void correspondentsBlockingOfAllOutgoingDocumentsIsStoredOnOk() throws Exception {
        MainFrame frame = CourierTestHome.start();
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9382, 'BLOCK_9382', 'Корреспондент 9382', 400, 0)",
                "INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, SystemName) VALUES (9382, 'block-9382', 1, 'block-9382', 'block-9382', 'block-9382')",
                "INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (9382, 9382)");
        try {
            ExternalOrg org = ExternalOrg.getExternalOrg(9382);
            SwingUtilities.invokeLater(() -> {
                try {
                    new ExternalOrgPropertyDlg(frame, org, false, ExternalOrgPropertyDlg.EXT_ORG_PD_DEFAULT_HELP_ID, null).setVisible(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Dialog dlg = waitDialog(d -> d.getTitle().startsWith("Свойства корреспондента"), "correspondent dialog");
            // "Блокировка всех документов" on the Отправка документов tab
            onEdt(() -> findAll(findAll(dlg, javax.swing.JPanel.class).stream()
                    .filter(p -> p.getClass().getSimpleName().equals("OutgoingDocLockingPanel")).findFirst().get(),
                    javax.swing.JCheckBox.class).get(0).setSelected(true));
            click(dlg, "OK");
            waitFor(() -> !dlg.isShowing(), "dialog closed on OK");
            assertEquals(List.of(List.of(2)), CourierTestHome.rows("SELECT DocBlockingState FROM Org WHERE ID = ?", 9382));
        } finally {
            CourierTestHome.sql("DELETE FROM OrgCryptoKeys WHERE Org = 9382", "DELETE FROM CryptoKey WHERE ID = 9382", "DELETE FROM Org WHERE ID = 9382");
        }
    }

    /**
     * The dialog built as after the admin client's Корреспонденты tab empties the object cache, its lists (exchange
     * agreements, keys) read again while the organisation holds the objects read before; OK pressed with no change,
     * and a message shown instead fails.
     */
    private static void okWithNoChange(java.util.concurrent.Callable<Dialog> open, String title, String name) throws Exception {
        SwingUtilities.invokeLater(() -> {
            try {
                CourierTestHome.readAgain(open).setVisible(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Dialog dlg = waitDialog(d -> d.getTitle().startsWith(title), "dialog of " + name);
        click(dlg, "OK");
        waitFor(() -> !dlg.isShowing() || messageOver(dlg) != null, "saved " + name);
        String refused = messageOver(dlg);
        if (refused != null) { // the message and the dialog closed for the tests after this one
            answerOptionPane("");
            click(dlg, "Отмена");
        }
        assertNull(refused, name);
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
