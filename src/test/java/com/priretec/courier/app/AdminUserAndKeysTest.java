package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.admin.UserPropertyDlg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.manager.SignManager;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.provider.Priretec.PriretecCipherKeyStore;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 24, items 1-3: the user properties dialog, an organisation's sign key types, the provider's encryption keys. */
class AdminUserAndKeysTest {
    private MainDialog dlg;

    @BeforeEach
    void open() throws Exception {
        MainFrame frame = CourierTestHome.start();
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> dialog() != null, "admin dialog");
        dlg = onEdt(AdminUserAndKeysTest::dialog);
    }

    @AfterEach
    void close() throws Exception {
        click(dlg, "Закрыть");
        waitFor(() -> dialog() == null, "admin dialog closed");
    }

    @Test
    void userPropertiesOpenAndSaveIncomingSetup() throws Exception {
        File profile = new File(CourierTestHome.dir(), "Config/Profiles/admin/incomdocprocess.cfg");
        try {
            JTable users = tab("Пользователи");
            onEdt(() -> {
                for (int r = 0; r < users.getRowCount(); r++) {
                    if ("admin".equals(String.valueOf(users.getValueAt(r, 0)))) {
                        users.setRowSelectionInterval(r, r);
                    }
                }
            });
            click(dlg, "Свойства");
            Dialog d = waitDialog(w -> w instanceof UserPropertyDlg, "user properties");
            click(d, "OK");
            waitFor(() -> !d.isShowing() || message(d) != null, "user saved");
            assertNull(message(d));
            assertTrue(profile.isFile(), "the income processing setup of the user");
        } finally {
            profile.delete();
        }
    }

    @Test
    void organisationSignKeyTypeSavedWithItsBlockedFlag() throws Exception {
        CourierTestHome.sql("INSERT INTO SignLevel (ID, Name) VALUES (9241, 'Руководитель 24')",
                "INSERT INTO SignKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef) VALUES (9241, 'Ключ 24', 1, 'key24', 'key24')");
        SignManager signs = Session.getCoreManager().getSignManager();
        Org org = LocalOrg.getLocalOrg(340); // the FSS module's organisation
        try {
            // as the organisation dialog's OK saves its sign key tab
            signs.setSignKeyLevelListForOrg(org, List.of(
                    new SignKeyLevel(signs.getSignKeyByID(9241), signs.getSignLevelByID(9241), true)));
            SignKeyLevel saved = signs.getAllSignKeyLevelListByOrg(org).get(0);
            assertEquals(9241, saved.getLevel().getDBID());
            assertTrue(saved.isBlocked());
        } finally {
            CourierTestHome.sql("DELETE FROM SignKeyLevel WHERE SignKey = 9241", "DELETE FROM SignKey WHERE ID = 9241",
                    "DELETE FROM SignLevel WHERE ID = 9241");
        }
    }

    @Test
    void providerCipherKeyImported() throws Exception {
        // a public Diffie-Hellman key in the provider's cipher store, as its key tool writes it
        java.security.PublicKey key = KeyPairGenerator.getInstance("DiffieHellman").generateKeyPair().getPublic();
        SignJobsTest.updateStore("ExtCipherKS", new File(Security.getProperty(PriretecCipherKeyStore.KEY_PUBLIC_CIPHER_KEYSTORE_NAME)),
                IPasswordRecovery.DUMMY_PASSWORD, s -> SignJobsTest.call(() -> s.setPublicKeyEntry("import-cipher", key)));
        // keys other tests wrote straight into the table are counted, as the program's own are
        com.priretec.util.DBCounter.resetCounter(com.priretec.util.DBMS.getSystemDBMS(), "CryptoKeyID", "CryptoKey");
        tab("Ключи", "Ключи шифрования");
        click(dlg, "Импорт");
        Dialog wizard = waitDialog(w -> w instanceof com.priretec.courier.admin.keysimport.ImportKeyDlg, "import wizard");
        click(wizard, "Далее"); // the seeded Diffie-Hellman algorithm
        waitFor(() -> !findAll(wizard, JList.class).isEmpty(), "keys of the store");
        JList<?> store = onEdt(() -> findAll(wizard, JList.class).get(0));
        waitFor(() -> {
            for (int i = 0; i < store.getModel().getSize(); i++) {
                if (String.valueOf(store.getModel().getElementAt(i)).contains("import-cipher")) {
                    int row = i;
                    SwingUtilities.invokeLater(() -> store.setSelectedIndex(row));
                    return true;
                }
            }
            return false;
        }, "key of the provider's centre in the store");
        waitFor(() -> !store.isSelectionEmpty(), "key selected");
        click(wizard, "Добавить");
        click(wizard, "Импорт");
        waitFor(() -> !wizard.isShowing(), "wizard closed");
        waitFor(() -> message(null) != null || !CourierTestHome.rows("SELECT ID FROM CryptoKey WHERE PublicKeyRef = ?", "import-cipher").isEmpty(),
                "key imported");
        assertNull(message(null));
        CourierTestHome.sql("DELETE FROM CryptoKey WHERE PublicKeyRef = 'import-cipher'");
    }

    /** The text of a message shown over the dialog, or null. */
    private String message(Dialog open) throws Exception {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w != dlg && w != open && w.isShowing()) {
                return text((Dialog) w);
            }
        }
        return null;
    }

    /** Selects the tab (and sub-tab) of the admin dialog with the given title and gives its table. */
    private JTable tab(String... titles) throws Exception {
        onEdt(() -> {
            java.awt.Container c = dlg;
            for (String title : titles) {
                for (JTabbedPane tabs : findAll(c, JTabbedPane.class)) {
                    int i = tabs.indexOfTab(title);
                    if (i >= 0) {
                        tabs.setSelectedIndex(i);
                        c = (java.awt.Container) tabs.getSelectedComponent();
                        break;
                    }
                }
            }
        });
        waitFor(() -> !findAll(dlg, JTable.class).stream().filter(JTable::isShowing).toList().isEmpty(), titles[0]);
        return onEdt(() -> findAll(dlg, JTable.class).stream().filter(JTable::isShowing).findFirst().get());
    }

    private static MainDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof MainDialog && w.isShowing()) {
                return (MainDialog) w;
            }
        }
        return null;
    }
}
