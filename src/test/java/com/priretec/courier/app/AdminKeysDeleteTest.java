/*
 * Exercises deletion on the admin dialog's Ключи tab and the key check run at start. The first
 * test seeds one sign or cipher key for each ownership case by SQL, saves a signature on an
 * old-format sign block and checks that it reads back with its key and date, then deletes each key
 * through the UI. delete returns an empty string when the row went and the refusal's text
 * otherwise, and the asserts search that text for the reason. The second test seeds validity rows
 * for several keys and compares the three counts of CryptoKeyValidator. The seeded IDs 9281–9297
 * are removed in finally blocks, children before parents.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.crypto.CryptoKeyValidator;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.manager.SignManager;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Ключи → Удалить in the admin client deletes a key that nothing uses and refuses one that an
 * organisation or a user owns or that signed a document (also in the old format's sign block), naming why;
 * the start's key check counts the current user's locked, not yet valid and expiring keys.
 */
class AdminKeysDeleteTest {

    @Test
    void keysDeletedUnlessOwnedOrUsedForSigning() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // Sign keys: 9291 is unused, 9292 is bound to organisation 1 through level 9291, 9293 is
        // granted to user 1, 9294 is named by a Sign row, and 9295 gets a signature on old-format
        // block 9295 below. Cipher key 9296 is unused and 9297 belongs to organisation 1.
        CourierTestHome.sql("INSERT INTO SignLevel (ID, Name) VALUES (9291, 'Руководитель 29')",
                "INSERT INTO SignKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef) VALUES (9291, 'Свободный 29', 1, 'k9291', 'k9291'),"
                        + " (9292, 'Ключ ORG 29', 1, 'k9292', 'k9292'), (9293, 'Ключ admin 29', 1, 'k9293', 'k9293'),"
                        + " (9294, 'Подписавший 29', 1, 'k9294', 'k9294'), (9295, 'Подписавший блок 29', 1, 'k9295', 'k9295')",
                "INSERT INTO SignKeyLevel (Org, SignLevel, SignKey, Blocked) VALUES (1, 9291, 9292, 0)",
                "INSERT INTO SignKeyAccess (UserInfo, SignKey) VALUES (1, 9293)",
                "INSERT INTO Sign (ID, Doc, SignKey) VALUES (9294, 9294, 9294)",
                "INSERT INTO SignLegacy (ID, Doc, Algorithm, SignFormat) VALUES (9295, 9295, 1, 400)",
                "INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, SystemName) VALUES"
                        + " (9296, 'Шифр свободный 29', 1, 'c9296', 'c9296', 'C9296'), (9297, 'Шифр ORG 29', 1, 'c9297', 'c9297', 'C9297')",
                "INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (9297, 1)");
        try {
            // a signature of the old format's block, as LegacyDocSigner stores it, read back as the signs tab reads it
            SignManager signs = Session.getCoreManager().getSignManager();
            // Block 9295 is the SignLegacy row inserted above.
            SignBlock block = SignBlock.getSignBlockByID(9295);
            // A fixed instant, so the date read back can be compared exactly in milliseconds.
            Date signed = new Date(1700000000000L);
            // Key 9295 counts as used for signing only through this saved signature; the
            // SignLegacy row alone does not name it.
            signs.saveSignatureForSignBlock(new SignInfo(block, signs.getSignKeyByID(9295), true, "OK", signed));
            // The block's first signature must be the one just saved, with the same key ID and
            // time.
            ISignInfo read = signs.getSignInfo(block).get(0);
            assertEquals(9295, read.getSignKey().getDBID());
            assertEquals(signed.getTime(), read.getDate().getTime());

            SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
            waitFor(() -> dialog() != null, "admin dialog");
            MainDialog dlg = onEdt(AdminKeysDeleteTest::dialog);
            try {
                // Opens the sign keys list with every row shown, through Отобрать.
                JTable keys = keysTab(dlg, "Ключи подписи");
                // The unused key is deleted: delete returns an empty string and row 9291 is gone
                // from SignKey.
                assertEquals("", delete(dlg, keys, "Свободный 29"));
                assertTrue(CourierTestHome.rows("SELECT ID FROM SignKey WHERE ID = 9291").isEmpty());
                // Each refusal names its reason together with the owner's seeded name:
                // organisation 1 or user 1.
                assertTrue(delete(dlg, keys, "Ключ ORG 29").contains("принадлежит организации: Своя организация"));
                assertTrue(delete(dlg, keys, "Ключ admin 29").contains("принадлежит пользователю: Администратор"));
                assertTrue(delete(dlg, keys, "Подписавший 29").contains("использовался для подписывания"));
                assertTrue(delete(dlg, keys, "Подписавший блок 29").contains("использовался для подписывания"));
                // All four refused keys, 9292 to 9295, still have their rows.
                assertEquals(4, CourierTestHome.rows("SELECT ID FROM SignKey WHERE ID BETWEEN 9292 AND 9295").size());

                JTable cipher = keysTab(dlg, "Ключи шифрования");
                assertEquals("", delete(dlg, cipher, "Шифр свободный 29"));
                assertTrue(delete(dlg, cipher, "Шифр ORG 29").contains("принадлежит организации: Своя организация"));
                // Of the two cipher keys only 9297, the one an organisation owns, remains.
                assertEquals(List.of(List.of(9297)), CourierTestHome.rows("SELECT ID FROM CryptoKey WHERE ID IN (9296, 9297)"));
            } finally {
                click(dlg, "Закрыть");
                waitFor(() -> dialog() == null, "admin dialog closed");
            }
        } finally {
            // Signatures and links are deleted before the keys they reference, and keys before the
            // sign level.
            CourierTestHome.sql("DELETE FROM SignInfo WHERE SignBlock = 9295", "DELETE FROM SignLegacy WHERE ID = 9295",
                    "DELETE FROM Sign WHERE ID = 9294", "DELETE FROM SignKeyAccess WHERE SignKey = 9293",
                    "DELETE FROM SignKeyLevel WHERE SignKey = 9292", "DELETE FROM SignKey WHERE ID BETWEEN 9291 AND 9295",
                    "DELETE FROM SignLevel WHERE ID = 9291", "DELETE FROM OrgCryptoKeys WHERE CryptoKey = 9297",
                    "DELETE FROM CryptoKey WHERE ID IN (9296, 9297)");
        }
    }

    @Test
    void startKeyCheckCountsTheUsersInvalidKeys() throws Exception {
        CourierTestHome.start();
        // User 1 gets sign keys 9281 and 9282, user 400 gets 9283; cipher key 9284 belongs to
        // organisation 1 and 9285 to organisation 400.
        CourierTestHome.sql("INSERT INTO SignKeyAccess (UserInfo, SignKey) VALUES (1, 9281), (1, 9282), (400, 9283)",
                "INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (9284, 1), (9285, 400)",
                // locked, not yet valid, expired; the key of another user and of an organisation admin has no access to
                "INSERT INTO KeyInfo (ID, KeyId, KeyType, BeginDate, EndDate, LockedDate, LockedCode) VALUES"
                        + " (9281, 9281, 1, NULL, NULL, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 2),"
                        + " (9282, 9282, 1, DATEADD(DAY, 2, CURRENT_TIMESTAMP), NULL, NULL, 0),"
                        + " (9283, 9283, 1, NULL, NULL, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 2),"
                        + " (9284, 9284, 2, DATEADD(DAY, -90, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), NULL, 0),"
                        + " (9285, 9285, 2, NULL, DATEADD(DAY, -1, CURRENT_TIMESTAMP), NULL, 0)");
        // The current setting is saved here because CryptoSettings is shared, and the finally
        // block restores it.
        int days = CryptoSettings.getSettings().getWarnExpirationDays();
        try {
            CryptoSettings.getSettings().setWarnExpirationDays(10); // Crypto.WarnCertExpirationDays, as CryptoValidate reads it
            CryptoKeyValidator validator = new CryptoKeyValidator();
            validator.execute();
            int[] counts = validator.getResult();
            // One locked key (9281), one not yet valid key (9282) and one expired key (9284) are
            // expected; 9283 and 9285 belong to user 400 and organisation 400 and must not be
            // counted.
            assertArrayEquals(new int[] {1, 1, 1}, counts);
        } finally {
            CryptoSettings.getSettings().setWarnExpirationDays(days);
            CourierTestHome.sql("DELETE FROM KeyInfo WHERE ID BETWEEN 9281 AND 9285", "DELETE FROM SignKeyAccess WHERE SignKey BETWEEN 9281 AND 9283",
                    "DELETE FROM OrgCryptoKeys WHERE CryptoKey IN (9284, 9285)");
        }
    }

    /** The inner tab of Ключи, its list as the filter shows all. */
    private static JTable keysTab(MainDialog dlg, String inner) throws Exception {
        // The top tab strip is the first JTabbedPane in the dialog; the inner strip is the first
        // one inside the selected Ключи tab.
        JTabbedPane outer = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
        onEdt(() -> outer.setSelectedIndex(outer.indexOfTab("Ключи")));
        JTabbedPane tabs = onEdt(() -> findAll((java.awt.Container) outer.getSelectedComponent(), JTabbedPane.class).get(0));
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(inner)));
        java.awt.Container tab = onEdt(() -> (java.awt.Container) tabs.getSelectedComponent());
        // Pressing Отобрать fills the list; the wait below needs at least one row, so an empty key
        // list fails here.
        click(tab, "Отобрать");
        JTable table = onEdt(() -> findAll(tab, JTable.class).get(0));
        waitFor(() -> table.getRowCount() > 0, inner);
        return table;
    }

    /** Удалить on the row, Yes; the refusal's text closed with OK, or "" when the row went. */
    private static String delete(MainDialog dlg, JTable table, String name) throws Exception {
        // The row count before deletion; a smaller count afterwards means the row went.
        int rows = onEdt(table::getRowCount);
        onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                // Rows are matched on column 0, the key's name.
                if (name.equals(String.valueOf(table.getValueAt(r, 0)))) {
                    table.setRowSelectionInterval(r, r);
                    return;
                }
            }
            // Reached only when no row matched, which fails the test inside the event-thread call.
            fail("no row " + name);
        });
        click(dlg, "Удалить");
        // Answers the confirmation question so the deletion goes ahead.
        answerOptionPane("удалить");
        // Either outcome ends the wait: the row count drops, or a dialog holding an option pane
        // shows.
        waitFor(() -> table.getRowCount() < rows || refusal() != null, "deleted or refused: " + name);
        Dialog refused = onEdt(AdminKeysDeleteTest::refusal);
        // On a refusal, the text of the Удаление невозможно pane is returned for the asserts to
        // search.
        return refused == null ? "" : answerOptionPane("Удаление невозможно");
    }

    /**
     * Any showing dialog that holds a JOptionPane counts as the refusal; the confirmation has
     * already been answered by the time this is called.
     */
    private static Dialog refusal() {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing() && !findAll((Dialog) w, JOptionPane.class).isEmpty()) {
                return (Dialog) w;
            }
        }
        return null;
    }

    /**
     * Returns the first showing MainDialog, or null when the admin dialog is not shown.
     */
    private static MainDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof MainDialog && w.isShowing()) {
                return (MainDialog) w;
            }
        }
        return null;
    }
}
