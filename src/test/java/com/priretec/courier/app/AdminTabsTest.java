/*
 * Drives the admin dialog's tabs through add, edit and delete as an administrator clicks them, and
 * checks each step against database rows or saved config files. @BeforeEach open gives each test a
 * fresh admin dialog, held in dlg, and @AfterEach close shuts it; tests that close it themselves
 * call open again at their end so that close still finds a dialog. tab selects a tab by the end of
 * its title and returns its first table, and add, edit and delete drive the toolbar, the property
 * dialog and the confirmation. When a wait times out, closed, propertyDialog and delete fail
 * through noMessage with the text of any message shown instead. Tests that reach outside the
 * dialog seed rows or key stores through CourierTestHome and SignJobsTest.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.admin.UserPropertyDlg;
import com.priretec.courier.admin.income.SetupHolderTableModel;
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
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rows added, edited and deleted through the admin dialog's tabs, as the administrator does it. */
class AdminTabsTest {
    /**
     * The admin dialog of the current test; the helpers compare windows against it to tell other
     * dialogs apart.
     */
    private MainDialog dlg;

    /**
     * Opens the admin dialog through the main frame's command; tests that close the dialog
     * themselves call this again, so that close has a dialog to press Закрыть on.
     */
    @BeforeEach
    void open() throws Exception {
        MainFrame frame = CourierTestHome.start();
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> dialog() != null, "admin dialog");
        dlg = onEdt(AdminTabsTest::dialog);
    }

    /**
     * Waits until no MainDialog shows, so the next open does not find the old one.
     */
    @AfterEach
    void close() throws Exception {
        click(dlg, "Закрыть");
        waitFor(() -> dialog() == null, "admin dialog closed");
    }

    @Test
    void linkTypeAddedEditedDeleted() throws Exception {
        JTable table = tab("ипы связей"); // the tab titles "Типы..." begin with a Latin T
        // Three fields in order: item name, owner name and system name, stored as ItemName,
        // OwnerName and SystemName.
        add(table, "Ответ", "Запрос", "ANSWER");
        assertEquals(List.of(List.of("Ответ", "Запрос")),
                CourierTestHome.rows("SELECT ItemName, OwnerName FROM LinkType WHERE SystemName = ?", "ANSWER"));
        // Field 0 is the item name; the row is found by its system name.
        edit(table, "ANSWER", 0, "Ответное письмо");
        assertEquals("Ответное письмо", CourierTestHome.rows("SELECT ItemName FROM LinkType WHERE SystemName = ?", "ANSWER").get(0).get(0));
        delete(table, "ANSWER");
        assertTrue(CourierTestHome.rows("SELECT ID FROM LinkType WHERE SystemName = ?", "ANSWER").isEmpty());
    }

    @Test
    void signatureVariantAndTypeAddedEditedDeleted() throws Exception {
        // The signature types inner tab, matched by the end of its title.
        JTable types = tab("Варианты подписей", "ипы");
        add(types, "Руководитель");
        edit(types, "Руководитель", 0, "Главный бухгалтер");
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM SignLevel WHERE Name = ?", "Главный бухгалтер").size());
        JTable variants = tab("Варианты подписей", "Варианты наборов");
        int rows = onEdt(variants::getRowCount);
        click(dlg, "Добавить");
        Dialog d = propertyDialog();
        // The first text field holds the variant's name.
        put(onEdt(() -> findAll(d, JTextField.class).get(0)), "Две подписи");
        // The levels table is picked by its shape: two columns, the second titled Включить.
        JTable levels = onEdt(() -> findAll(d, JTable.class).stream()
                .filter(x -> x.getColumnCount() == 2 && "Включить".equals(x.getColumnName(1))).findFirst().get());
        // Only the type made above should be listed, so the table has one row.
        assertEquals(1, (int) onEdt(levels::getRowCount), "the signature type made above");
        // Ticks that level into the variant.
        onEdt(() -> levels.setValueAt(Boolean.TRUE, 0, 1));
        click(d, "OK");
        closed(d);
        waitFor(() -> variants.getRowCount() == rows + 1, "variant added");
        // One SignVariantLevel row must link the new variant to a level.
        assertEquals(1, CourierTestHome.rows("SELECT SignVariantLevel.SignLevel FROM SignVariantLevel INNER JOIN SignVariant"
                + " ON SignVariant.ID = SignVariantLevel.SignVariant WHERE SignVariant.Name = ?", "Две подписи").size());
        // The variant is removed while its level still exists, and the type after it.
        delete(variants, "Две подписи");
        delete(tab("Варианты подписей", "ипы"), "Главный бухгалтер");
        // Both tables end empty, so no variant or level outlives the test.
        assertTrue(CourierTestHome.rows("SELECT ID FROM SignVariant UNION SELECT ID FROM SignLevel").isEmpty());
    }

    @Test
    void transportNetworkAddedAndDeleted() throws Exception {
        JTable table = tab("Сети передачи");
        // One field: the network's name.
        add(table, "Почта");
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM TransportNetwork WHERE Name = ?", "Почта").size());
        delete(table, "Почта");
        assertTrue(CourierTestHome.rows("SELECT ID FROM TransportNetwork WHERE Name = ?", "Почта").isEmpty());
    }

    @Test
    void exchangeAgreementAddedAndDeleted() throws Exception {
        JTable table = tab("Форматы");
        int rows = onEdt(table::getRowCount);
        click(dlg, "Добавить");
        Dialog d = propertyDialog();
        List<JTextField> fields = onEdt(() -> findAll(d, JTextField.class));
        // Field 0 takes the system name and field 1 the display name, as the final query checks.
        put(fields.get(0), "XML2");
        put(fields.get(1), "Обмен в XML");
        onEdt(() -> { // the formats and algorithms: the seeded ones
            for (javax.swing.JComboBox<?> box : findAll(d, javax.swing.JComboBox.class)) {
                box.setSelectedIndex(box.getItemCount() - 1);
            }
        });
        click(d, "OK");
        closed(d);
        waitFor(() -> table.getRowCount() == rows + 1, "agreement added");
        assertEquals(List.of(List.of("Обмен в XML")), CourierTestHome.rows("SELECT Name FROM ExchangeAgreement WHERE SystemName = ?", "XML2"));
        delete(table, "XML2");
        assertTrue(CourierTestHome.rows("SELECT ID FROM ExchangeAgreement WHERE SystemName = ?", "XML2").isEmpty());
    }

    @Test
    void signKeyImportedFromProviderStore() throws Exception {
        // a certificate in the provider's public sign store that no key names yet
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        // The key pair of the certificate's subject.
        java.security.KeyPair pair = generator.generateKeyPair();
        // A second pair acts as the centre whose private key signs the certificate.
        java.security.KeyPair centre = generator.generateKeyPair();
        java.security.cert.Certificate cert = SignJobsTest.certificate("CN=import-sign", pair.getPublic(),
                "CN=Центр, O=Sample Org", centre.getPrivate()); // the centre the seed rows trust
        // The public sign store's path comes from the security property named by the provider's
        // constant; the store is opened with the dummy password and the certificate goes in under
        // the alias import-sign.
        SignJobsTest.updateStore("ExtSignKS", new java.io.File(java.security.Security.getProperty(
                com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyStore.KEY_PUBLIC_SIGN_KEYSTORE_NAME)),
                com.priretec.crypto.jca.ext.IPasswordRecovery.DUMMY_PASSWORD,
                st -> SignJobsTest.call(() -> st.setCertificateEntry("import-sign", new java.security.cert.Certificate[] {cert})));
        // keys other tests wrote straight into the table are counted, as the program's own are
        com.priretec.util.DBCounter.resetCounter(com.priretec.util.DBMS.getSystemDBMS(), "SignKeyID", "SignKey");
        // Only the tab selection matters here; the returned table is not used.
        tab("Ключи", "Ключи подписи");
        click(dlg, "Импорт");
        Dialog wizard = waitDialog(w -> w instanceof com.priretec.courier.admin.keysimport.ImportKeyDlg, "import wizard");
        click(wizard, "Далее"); // the seeded signature algorithm
        try {
            // On a timeout a message may have replaced the list, so noMessage first fails with
            // that message's text before the timeout is rethrown.
            waitFor(() -> !findAll(wizard, javax.swing.JList.class).isEmpty(), "keys of the store");
        } catch (AssertionError e) {
            noMessage(wizard);
            throw e;
        }
        javax.swing.JList<?> store = onEdt(() -> findAll(wizard, javax.swing.JList.class).get(0)); // keys in the store
        // Polls for the alias and posts its selection with invokeLater; returning true at the
        // first match ends the wait.
        waitFor(() -> {
            for (int i = 0; i < store.getModel().getSize(); i++) {
                if (String.valueOf(store.getModel().getElementAt(i)).contains("import-sign")) {
                    int row = i;
                    SwingUtilities.invokeLater(() -> store.setSelectedIndex(row));
                    return true;
                }
            }
            return false;
        }, "key in the store");
        // a certificate of a centre the program does not know is not offered
        assertEquals(1, (int) onEdt(() -> store.getModel().getSize()), "only the certificate of the known centre");
        // The posted selection may not have run yet, so the test waits for it.
        waitFor(() -> !store.isSelectionEmpty(), "key selected");
        // Добавить and then Импорт in the wizard store the chosen key, which must appear with the
        // alias as its PublicKeyRef.
        click(wizard, "Добавить");
        click(wizard, "Импорт");
        closed(wizard);
        waitFor(() -> !CourierTestHome.rows("SELECT ID FROM SignKey WHERE PublicKeyRef = ?", "import-sign").isEmpty(), "key imported");
    }

    @Test
    void documentsOfCorrespondentRoutedToUser() throws Exception {
        SignJobsTest.correspondent(); // CLIENT
        JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
        onEdt(() -> {
            // Exact title match here, unlike the end-of-title match that tab uses.
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTitleAt(i).equals("Маршрутизация")) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
        // Once built, the routing tab holds exactly three lists, taken in order as users, document
        // types and organisations.
        waitFor(() -> findAll((java.awt.Container) tabs.getSelectedComponent(), javax.swing.JList.class).size() == 3, "routing lists");
        List<javax.swing.JList> lists = onEdt(() -> findAll((java.awt.Container) tabs.getSelectedComponent(), javax.swing.JList.class));
        javax.swing.JList<?> users = lists.get(0), types = lists.get(1), orgs = lists.get(2);
        waitFor(() -> users.getModel().getSize() > 0, "users");
        onEdt(() -> users.setSelectedIndex(0)); // admin
        // Adds Письмо to the selected user, then selects it so that the organisation chosen next
        // is routed for that type.
        chooseInDialog(types, "Письмо");
        onEdt(() -> types.setSelectedIndex(0));
        chooseInDialog(orgs, "Клиент");
        // The route is expected as a UserRoute row for organisation 20 and document type 1, which
        // the query ties to Клиент and Письмо.
        waitFor(() -> !CourierTestHome.rows("SELECT UserID FROM UserRoute WHERE OrgID = 20 AND DocTypeID = 1").isEmpty(), "route stored");
        assertEquals(List.of(List.of(1)), CourierTestHome.rows("SELECT UserID FROM UserRoute WHERE OrgID = 20 AND DocTypeID = 1"));
        try (var con = CourierTestHome.db(); var st = con.createStatement()) { // the exchange tests' letters stay unrouted
            st.executeUpdate("DELETE FROM UserRoute WHERE OrgID = 20 AND DocTypeID = 1");
        }
    }

    /** A click on the routing list, Add, the element chosen in the dialog and moved to the chosen ones, OK. */
    private void chooseInDialog(javax.swing.JList<?> list, String element) throws Exception {
        // A synthetic left click at (5,5) on the list, so that the toolbar's Добавить is pressed
        // after this list was clicked.
        onEdt(() -> list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
        click(dlg, "Добавить");
        // The choice dialog is recognised by its class.
        Dialog d = waitDialog(w -> w instanceof com.priretec.ui.route.AddRouteElementsDlg, "choice of " + element);
        javax.swing.JList<?> available = onEdt(() -> findAll(d, javax.swing.JList.class).get(0));
        onEdt(() -> {
            for (int i = 0; i < available.getModel().getSize(); i++) {
                // The element must match the list entry's text exactly.
                if (String.valueOf(available.getModel().getElementAt(i)).equals(element)) {
                    available.setSelectedIndex(i);
                    return;
                }
            }
            fail(element + " not offered");
        });
        click(d, "Добавить");
        click(d, "OK");
        closed(d);
    }

    @Test
    void userGroupAddedAndDeleted() throws Exception {
        JTable table = tab("Группы");
        add(table, "Операторы");
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM UserGroup WHERE Name = ?", "Операторы").size());
        delete(table, "Операторы");
        assertTrue(CourierTestHome.rows("SELECT ID FROM UserGroup WHERE Name = ?", "Операторы").isEmpty());
    }

    @Test
    void workScheduleAddedAndDeleted() throws Exception {
        JTable table = tab("График работы");
        // The first field is the schedule's system name.
        add(table, "FIVEDAY");
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM Schedule WHERE SystemName = ?", "FIVEDAY").size());
        delete(table, "FIVEDAY");
        assertTrue(CourierTestHome.rows("SELECT ID FROM Schedule WHERE SystemName = ?", "FIVEDAY").isEmpty());
    }

    @Test
    void workScheduleImportedOverAnExistingOneIsStored() throws Exception {
        JTable table = tab("График работы");
        // SIXDAY is added first, so the import lands over an existing schedule.
        add(table, "SIXDAY");
        File rules = File.createTempFile("rules", ".xml");
        // A Java properties XML file with the systemName SIXDAY and a description.
        java.nio.file.Files.writeString(rules.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM"
                + " \"http://java.sun.com/dtd/properties.dtd\"><properties><entry key=\"systemName\">SIXDAY</entry>"
                + "<entry key=\"description\">Шестидневка</entry></properties>");
        click(dlg, "Импорт");
        // The file dialog is found by the JFileChooser inside it.
        Dialog d = waitDialog(w -> !findAll(w, javax.swing.JFileChooser.class).isEmpty(), "file dialog");
        onEdt(() -> {
            javax.swing.JFileChooser chooser = findAll(d, javax.swing.JFileChooser.class).get(0);
            chooser.setSelectedFile(rules);
            // approveSelection acts as the chooser's approve button.
            chooser.approveSelection();
        });
        // An empty event-thread call waits for the events queued ahead of it, such as the import
        // that the approval started.
        onEdt(() -> { });
        assertEquals(List.of(List.of("Шестидневка")), CourierTestHome.rows("SELECT Description FROM Schedule WHERE SystemName = ?", "SIXDAY"));
        select(table, "Шестидневка"); // the row shows the imported rules
        delete(table, "SIXDAY");
        rules.delete();
    }

    @Test
    void newOrganisationsStopAtLicenceCheck() throws Exception {
        // Copies the new-organisation template to where the program looks for it, so Добавить gets
        // as far as the licence check.
        newOrgTemplate();
        int orgs = CourierTestHome.rows("SELECT ID FROM Org").size();
        for (String title : new String[] {"Корреспонденты", "Организации"}) {
            tab(title);
            click(dlg, "Добавить");
            Dialog refused;
            try {
                // Any window other than the admin dialog whose text holds the licence message;
                // textOf gives an empty string for windows whose text cannot be read.
                refused = waitDialog(w -> w != dlg && w.isShowing() && textOf(w).contains("Лицензия не действительна!"), title);
            } catch (AssertionError e) {
                // On a timeout, fails with the text of whatever other dialog showed instead.
                noMessage(null);
                throw e;
            }
            click(refused, "OK");
            waitFor(() -> !refused.isShowing(), "message closed");
        }
        // The Org row count is unchanged after both tabs.
        assertEquals(orgs, CourierTestHome.rows("SELECT ID FROM Org").size(), "no organisation added");
    }

    @Test
    void userAddedAndDeleted() throws Exception {
        // the profile pattern of this working folder (its settings hold absolute paths)
        com.priretec.courier.app.Session.getSession().getConfig().setProperty("PatternDir",
                new java.io.File(CourierTestHome.dir(), "Config/Pattern").getPath());
        JTable table = tab("Пользователи");
        int rows = onEdt(table::getRowCount);
        click(dlg, "Добавить");
        Dialog d = propertyDialog();
        List<JTextField> fields = onEdt(() -> findAll(d, JTextField.class));
        // Field 0 takes the login name and field 1 the display name.
        put(fields.get(0), "oper1");
        put(fields.get(1), "Оператор");
        onEdt(() -> { // the user's group: the seeded administrators' group
            javax.swing.JComboBox<?> group = findAll(d, javax.swing.JComboBox.class).get(0);
            group.setSelectedIndex(group.getItemCount() - 1);
        });
        // The organisation access table is picked by its shape: two columns, the second titled
        // Доступ.
        JTable orgs = onEdt(() -> findAll(d, JTable.class).stream()
                .filter(x -> x.getColumnCount() == 2 && "Доступ".equals(x.getColumnName(1))).findFirst().get());
        onEdt(() -> orgs.setValueAt(Boolean.TRUE, 0, 1)); // access to the seeded organisation
        click(d, "OK");
        closed(d);
        waitFor(() -> table.getRowCount() == rows + 1, "user added");
        // Deleted = 0 in the query counts only live users, so the check after delete passes when
        // the row is only marked deleted.
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM UserInfo WHERE LoginName = ? AND Deleted = 0", "oper1").size());
        delete(table, "oper1");
        assertTrue(CourierTestHome.rows("SELECT ID FROM UserInfo WHERE LoginName = ? AND Deleted = 0", "oper1").isEmpty());
    }

    @Test
    void documentTypeAddedAndDeleted() throws Exception {
        JTable table = tab("Типы документов");
        // System name, then display name.
        add(table, "NOTE", "Служебная записка");
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM DocType WHERE SystemName = ?", "NOTE").size());
        delete(table, "NOTE");
        // a deleted type stays in the table, marked as gone
        assertTrue(CourierTestHome.rows("SELECT ID FROM DocType WHERE SystemName = ? AND IsExist = 1", "NOTE").isEmpty());
    }

    /**
     * Returns text(d), or an empty string when it throws, so that the window test inside
     * waitDialog never throws.
     */
    private static String textOf(Dialog d) {
        try {
            return text(d);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    void operationTitleAndHandlerAddedAndDeleted() throws Exception {
        JTable titles = tab("Операции", "По названиям");
        // The title's name in field 0 and the second field's text.
        add(titles, "Отправить", "Отправка документа");
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM RuleTitle WHERE Name = ?", "Отправить").size());
        delete(titles, "Отправить");
        JTable handlers = tab("Операции", "Обработчики");
        // The handler's name and its class name.
        add(handlers, "Печать", "com.priretec.courier.process.PrintDoc");
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM RouteType WHERE Name = ?", "Печать").size());
        delete(handlers, "Печать");
        // One UNION query checks that both deletes went through.
        assertTrue(CourierTestHome.rows("SELECT ID FROM RouteType WHERE Name = ? UNION SELECT ID FROM RuleTitle WHERE Name = ?",
                "Печать", "Отправить").isEmpty());
    }

    @Test
    void quickReferenceSourceAddedAndSaved() throws Exception {
        // where the program saves the list (under the session folder, as ConfigHelper places names)
        java.io.File file = com.priretec.courier.util.ConfigHelper.getInstance().getConfigFile("QuickReferens.ConfigFileName", "quickref.xml");
        // Creates the parent folder so the save has a place to go.
        file.getParentFile().mkdirs();
        JTable table = tab("Справочники");
        // System name, JDBC driver class and an in-memory H2 URL.
        add(table, "QREF2", "org.h2.Driver", "jdbc:h2:mem:qref2");
        // The list is checked only after the dialog closes, where the test expects the save to
        // happen.
        click(dlg, "Закрыть");
        waitFor(() -> dialog() == null, "admin dialog closed");
        // ISO-8859-1 decodes any bytes, so the ASCII attribute is found whatever the file's
        // encoding is.
        waitFor(() -> file.exists() && java.nio.file.Files.readString(file.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("systemname=\"QREF2\""), "saved " + file);
        // Reopened so that @AfterEach close has a dialog to close.
        open();
    }

    @Test
    void operationOnFolderAddedAndDeleted() throws Exception {
        // A title for the rule, added with its name only.
        add(tab("Операции", "По названиям"), "На проверку");
        JTable rules = tab("Операции", "По папкам"); // the organisation's root folder is selected
        int rows = onEdt(rules::getRowCount);
        click(dlg, "Добавить");
        Dialog d = propertyDialog();
        onEdt(() -> { // the operation's title
            // The title box is the first combo box in the dialog, and the entry is chosen by its
            // text.
            javax.swing.JComboBox<?> titles = findAll(d, javax.swing.JComboBox.class).get(0);
            for (int i = 0; i < titles.getItemCount(); i++) {
                if (String.valueOf(titles.getItemAt(i)).equals("На проверку")) {
                    titles.setSelectedIndex(i);
                }
            }
        });
        click(d, "OK");
        closed(d);
        waitFor(() -> rules.getRowCount() == rows + 1, "operation added");
        String byTitle = "SELECT Rule.FolderBefore FROM Rule INNER JOIN RuleTitle ON RuleTitle.ID = Rule.RuleTitle WHERE RuleTitle.Name = ?";
        // FolderBefore holds 1, the root folder that was selected when the operation was added.
        assertEquals(List.of(List.of(1)), CourierTestHome.rows(byTitle, "На проверку"));
        delete(rules, "На проверку");
        assertTrue(CourierTestHome.rows(byTitle, "На проверку").isEmpty());
    }

    /** An operation whose stored groups fail to load (one is unknown) keeps them when it is edited. */
    @Test
    void operationKeepsGroupsThatFailToLoad() throws Exception {
        add(tab("Операции", "По названиям"), "На визу");
        JTable rules = tab("Операции", "По папкам");
        click(dlg, "Добавить");
        Dialog d = propertyDialog();
        onEdt(() -> {
            javax.swing.JComboBox<?> titles = findAll(d, javax.swing.JComboBox.class).get(0);
            for (int i = 0; i < titles.getItemCount(); i++) {
                if (String.valueOf(titles.getItemAt(i)).equals("На визу")) {
                    titles.setSelectedIndex(i);
                }
            }
        });
        click(d, "OK");
        closed(d);
        // The new rule's ID, found through its title.
        Object id = CourierTestHome.rows("SELECT Rule.ID FROM Rule INNER JOIN RuleTitle ON RuleTitle.ID = Rule.RuleTitle WHERE RuleTitle.Name = ?", "На визу").get(0).get(0);
        // Group 9999 has no seeded group, so loading this rule's groups fails on it.
        CourierTestHome.sql("INSERT INTO RuleAccess (RuleID, UserGroup) VALUES (" + id + ", 1), (" + id + ", 9999)");
        // Closing and reopening makes the tab read the rule and its groups again from the
        // database.
        close();
        open();
        rules = tab("Операции", "По папкам");
        select(rules, "На визу");
        click(dlg, "Свойства");
        Dialog edit = propertyDialog();
        // OK without changes; both RuleAccess rows must remain afterwards.
        click(edit, "OK");
        closed(edit);
        assertEquals(2, CourierTestHome.rows("SELECT UserGroup FROM RuleAccess WHERE RuleID = ?", id).size());
        delete(rules, "На визу");
        // The rule's access rows are removed here.
        CourierTestHome.sql("DELETE FROM RuleAccess WHERE RuleID = " + id);
    }

    @Test
    void linkedDictionaryTableAddedAndSaved() throws Exception {
        java.io.File file = com.priretec.courier.util.ConfigHelper.getInstance().getConfigFile("DictRegistry.ConfigFileName", "dictreg.xml");
        file.getParentFile().mkdirs(); // where the program saves the registry (under the session folder)
        // the registry names the database settings relative to the working folder
        new java.io.File("config").mkdirs();
        // The settings file is copied into ./config under the process's working folder, replacing
        // any earlier copy.
        java.nio.file.Files.copy(new java.io.File(CourierTestHome.dir(), "config/dictdb.cfg").toPath(),
                new java.io.File("config/dictdb.cfg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        JTable table = tab("Связанные справочники", "Справочники");
        int rows = onEdt(table::getRowCount);
        click(dlg, "Добавить");
        Dialog d = propertyDialog();
        onEdt(() -> findAll(d, javax.swing.JComboBox.class).get(0).setSelectedIndex(0)); // the dictionary database
        List<JTextField> fields = onEdt(() -> findAll(d, JTextField.class));
        // Fields 0 and 1 take the name valut, and field 2 the display name.
        put(fields.get(0), "valut");
        put(fields.get(1), "valut");
        put(fields.get(2), "Валюты");
        click(d, "OK");
        closed(d);
        waitFor(() -> table.getRowCount() == rows + 1, "dictionary added");
        click(dlg, "Закрыть");
        waitFor(() -> dialog() == null, "admin dialog closed");
        // The attribute here is systemName, with a capital N, unlike the quick reference file.
        waitFor(() -> file.exists() && java.nio.file.Files.readString(file.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1)
                .contains("systemName=\"valut\""), "saved " + file);
        open();
    }

    @Test
    void holidayAddedAndStored() throws Exception {
        // This key, with its default Config, gives a folder rather than a file.
        java.io.File dir = com.priretec.courier.util.ConfigHelper.getInstance().getConfigFile("HolidayConfigFilePath", "Config");
        dir.mkdirs(); // the settings' folder under the session folder of this test run
        JTable table = tab("Выходные дни");
        int rows = onEdt(table::getRowCount);
        click(dlg, "Добавить");
        Dialog d = propertyDialog();
        // The name goes into a text area through type rather than put.
        type(onEdt(() -> findAll(d, javax.swing.JTextArea.class).get(0)), "День компании"); // the holiday's name
        click(d, "OK");
        closed(d);
        waitFor(() -> table.getRowCount() == rows + 1, "holiday added");
        // the list is written when the admin window closes, to the common file while no file of the year exists
        click(dlg, "Закрыть");
        waitFor(() -> dialog() == null, "admin dialog closed");
        // The common file in the settings folder.
        java.io.File file = new java.io.File(dir, "holydays.xml");
        waitFor(file::exists, file.getPath());
        // Read as windows-1251, so the Cyrillic name compares as written.
        assertTrue(java.nio.file.Files.readString(file.toPath(), java.nio.charset.Charset.forName("windows-1251")).contains("name=\"День компании\""));
        open();
    }

    /** The new-organisation template where the program looks for it (under the session folder, as ConfigHelper places names). */
    // The user properties dialog, an organisation's sign key types, the provider's encryption keys
    @Test
    void userPropertiesOpenAndSaveIncomingSetup() throws Exception {
        // The admin user's incoming setup file, which saving the dialog must create.
        File profile = new File(CourierTestHome.dir(), "Config/Profiles/admin/incomdocprocess.cfg");
        try {
            JTable users = tab("Пользователи");
            onEdt(() -> {
                for (int r = 0; r < users.getRowCount(); r++) {
                    // Column 0 holds the login name.
                    if ("admin".equals(String.valueOf(users.getValueAt(r, 0)))) {
                        users.setRowSelectionInterval(r, r);
                    }
                }
            });
            click(dlg, "Свойства");
            Dialog d = waitDialog(w -> w instanceof UserPropertyDlg, "user properties");
            click(d, "OK");
            // Either the dialog closes or a message shows; message skips the properties dialog
            // itself.
            waitFor(() -> !d.isShowing() || message(d) != null, "user saved");
            assertNull(message(d));
            assertTrue(profile.isFile(), "the income processing setup of the user");
        } finally {
            profile.delete();
        }
    }

    @Test
    void incomingSetupRowsLoadedIntoItsTableKeepTheStateEditor() throws Exception {
        select(tab("Пользователи"), "admin");
        click(dlg, "Свойства");
        Dialog d = waitDialog(w -> w instanceof UserPropertyDlg, "user properties");
        // The incoming setup table is found by its model's class.
        JTable table = onEdt(() -> findAll(d, JTable.class).stream()
                .filter(t -> t.getModel() instanceof SetupHolderTableModel).findFirst().get());
        SetupHolderTableModel model = (SetupHolderTableModel) table.getModel();
        // Reloads the same data through setData on the event thread; the column's editor must
        // survive it.
        onEdt(() -> model.setData(model.getData()));
        // Read before the dialog closes; null would mean the reload dropped column 9's editor.
        Object editor = onEdt(() -> table.getColumnModel().getColumn(9).getCellEditor());
        click(d, "Отмена");
        waitFor(() -> !d.isShowing(), "user properties closed");
        assertNotNull(editor);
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
            // The organisation's first listed key level must be the one saved, with its blocked
            // flag set.
            SignKeyLevel saved = signs.getAllSignKeyLevelListByOrg(org).get(0);
            assertEquals(9241, saved.getLevel().getDBID());
            assertTrue(saved.isBlocked());
        } finally {
            // Rows are deleted in dependency order: link, key, level.
            CourierTestHome.sql("DELETE FROM SignKeyLevel WHERE SignKey = 9241", "DELETE FROM SignKey WHERE ID = 9241",
                    "DELETE FROM SignLevel WHERE ID = 9241");
        }
    }

    @Test
    void providerCipherKeyImported() throws Exception {
        // a public Diffie-Hellman key in the provider's cipher store, as its key tool writes it
        java.security.PublicKey key = KeyPairGenerator.getInstance("DiffieHellman").generateKeyPair().getPublic();
        // The public key goes into the public cipher store under the alias import-cipher.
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
        // Waits for the wizard to close, then for either the stored row or a message.
        waitFor(() -> !wizard.isShowing(), "wizard closed");
        waitFor(() -> message(null) != null || !CourierTestHome.rows("SELECT ID FROM CryptoKey WHERE PublicKeyRef = ?", "import-cipher").isEmpty(),
                "key imported");
        // A message showing at this point fails the import.
        assertNull(message(null));
        CourierTestHome.sql("DELETE FROM CryptoKey WHERE PublicKeyRef = 'import-cipher'");
    }

    /** The text of a message shown over the dialog, or null. */
    private String message(Dialog open) throws Exception {
        // The first other showing dialog, skipping the admin dialog and the given one; passing
        // null skips only the admin dialog.
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w != dlg && w != open && w.isShowing()) {
                return text((Dialog) w);
            }
        }
        return null;
    }


    /**
     * Copies the seed neworg.xml to the path that ConfigHelper gives for NewOrgDesc, creating its
     * folder first.
     */
    private static void newOrgTemplate() throws Exception {
        java.io.File f = com.priretec.courier.util.ConfigHelper.getInstance().getConfigFile("NewOrgDesc", "neworg.xml");
        f.getParentFile().mkdirs();
        java.nio.file.Files.copy(new java.io.File(CourierTestHome.dir(), "config/neworg.xml").toPath(), f.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Opens the outer tab, takes the nearest JTabbedPane above that tab's first table as the inner
     * strip, selects the inner tab whose title ends with inner, waits for a table in it and
     * returns that table.
     */
    private JTable tab(String title, String inner) throws Exception {
        JTable outer = tab(title);
        JTabbedPane tabs = onEdt(() -> (JTabbedPane) javax.swing.SwingUtilities.getAncestorOfClass(JTabbedPane.class, outer));
        int index = onEdt(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTitleAt(i).endsWith(inner)) {
                    return i;
                }
            }
            return -1;
        });
        // -1 means no inner title ended with inner.
        assertTrue(index >= 0, inner);
        onEdt(() -> tabs.setSelectedIndex(index));
        waitFor(() -> !findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).isEmpty(), inner);
        return onEdt(() -> findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).get(0));
    }

    /**
     * Selects each tab whose title ends with title, so the last match stays selected, then waits
     * until that tab holds a table and returns the first one; matching on the end lets titles be
     * found without their first letter.
     */
    private JTable tab(String title) throws Exception {
        JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
        onEdt(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTitleAt(i).endsWith(title)) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
        waitFor(() -> !findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).isEmpty(), title);
        return onEdt(() -> findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).get(0));
    }

    /** Add on the toolbar, the values typed into the property dialog's text fields in order, OK. */
    private void add(JTable table, String... values) throws Exception {
        // The count before; the wait then needs exactly one more row.
        int rows = onEdt(table::getRowCount);
        click(dlg, "Добавить");
        fill(values);
        waitFor(() -> table.getRowCount() == rows + 1, "row added");
    }

    /**
     * Selects the row holding key, opens Свойства, replaces text field number field with value and
     * confirms with OK.
     */
    private void edit(JTable table, String key, int field, String value) throws Exception {
        select(table, key);
        click(dlg, "Свойства");
        Dialog d = propertyDialog();
        JTextField f = onEdt(() -> findAll(d, JTextField.class).get(field));
        put(f, value);
        click(d, "OK");
        closed(d);
    }

    /**
     * Selects the row, presses Удалить and answers the question with its first button; then
     * exactly one row fewer must show.
     */
    private void delete(JTable table, String key) throws Exception {
        int rows = onEdt(table::getRowCount);
        select(table, key);
        click(dlg, "Удалить");
        Dialog ask = waitDialog(w -> !findAll(w, JOptionPane.class).isEmpty(), "delete question");
        // The first button's own text is used, so its label need not be known.
        click(ask, onEdt(() -> findAll(ask, javax.swing.JButton.class).get(0).getText()));
        try {
            waitFor(() -> table.getRowCount() == rows - 1, "row deleted");
        } catch (AssertionError e) {
            noMessage(null);
            throw e;
        }
    }

    /**
     * Values go into the text fields in the order findAll returns them; more values than fields
     * throw IndexOutOfBoundsException.
     */
    private void fill(String... values) throws Exception {
        Dialog d = propertyDialog();
        List<JTextField> fields = onEdt(() -> findAll(d, JTextField.class));
        for (int i = 0; i < values.length; i++) {
            put(fields.get(i), values[i]);
        }
        click(d, "OK");
        closed(d);
    }

    /** Waits for the dialog to close; a message shown instead fails with its text. */
    private void closed(Dialog d) throws Exception {
        try {
            waitFor(() -> !d.isShowing(), "property dialog closed");
        } catch (AssertionError e) {
            noMessage(d);
            throw e;
        }
        // Even after the dialog closed, a message shown next to it fails the test.
        noMessage(null);
    }

    /** Types the value as the user does: the field's editor takes it on Enter. */
    private static void put(JTextField f, String value) throws Exception {
        onEdt(() -> {
            f.setText(value);
            f.postActionEvent();
        });
    }

    /**
     * Selects the first row with a cell equal to key, and fails when no row matches.
     */
    private static void select(JTable table, String key) throws Exception {
        onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    if (key.equals(String.valueOf(table.getValueAt(r, c)))) {
                        table.setRowSelectionInterval(r, r);
                        return;
                    }
                }
            }
            fail("no row " + key);
        });
    }

    /**
     * On a timeout, fails with the text of any message shown instead of the property dialog.
     */
    private Dialog propertyDialog() throws Exception {
        try {
            return propertyDialog0();
        } catch (AssertionError e) {
            noMessage(null);
            throw e;
        }
    }

    /**
     * Any window other than the admin dialog, and not a MainDialog, that holds a text field counts
     * as the property dialog.
     */
    private Dialog propertyDialog0() throws Exception {
        return waitDialog(w -> w != dlg && !(w instanceof MainDialog) && !findAll(w, JTextField.class).isEmpty(), "property dialog");
    }

    /**
     * Waits 300 ms, then fails with the text of the first showing dialog that is neither the admin
     * dialog nor open.
     */
    private void noMessage(Dialog open) throws Exception {
        Thread.sleep(300);
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w != dlg && w != open && w.isShowing()) {
                fail(text((Dialog) w));
            }
        }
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
