/*
 * Drives the account-add command through its module-choice dialog into the FSS_ADDORG form and
 * saves it from the toolbar, sharing openForm and save between two tests. The first answers No to
 * the add question and checks that no Org row appears; the second answers Yes, declines the
 * restart and checks the stored organisation, root folder, folder access, rules and user access.
 * Before saving, the second test copies courier.cfg and FSS/rulesSetup.xml into the working folder
 * and snapshots the FSS abonent groups and the group-access pairs. Its finally block deletes the
 * files and rows the save can add, so that only what was not there before is removed.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigProp;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Модуль → Добавление учетной записи offers the modules by their icons (serviceConfig.xml iconName); the
 * chosen module's account form FSS_ADDORG saves from its toolbar (CommonEditFrameToolBar) through the module's
 * handler, which asks before it adds the account; declined, nothing is saved.
 */
class OrgAccountAddTest {

    /**
     * Used by the declining test; since nothing is saved under it, that test needs no cleanup.
     */
    static final String SYSTEM_NAME = "0000009570";

    /**
     * Both tests reuse OrgAccountTest's one-time startup.
     */
    @BeforeAll
    static void start() throws Exception {
        OrgAccountTest.start();
    }

    @Test
    void moduleChosenByItsIconOpensItsAccountFormWhoseSaveRunsTheModuleHandler() throws Exception {
        Dialog form = openForm(SYSTEM_NAME, "Страхователь 9570");
        Dialog ask = save(form, "Страхователь 9570");
        // The button is fetched on the event thread, but doClick is queued with invokeLater so the
        // test thread does not wait for whatever the answer sets off.
        SwingUtilities.invokeLater(onEdt(() -> findAll(ask, AbstractButton.class).get(1))::doClick); // Нет
        waitFor(() -> !ask.isShowing(), "question answered");
        // A closing event, as the window's close box would send; the form must then disappear.
        onEdt(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !form.isShowing(), "form closed");
        assertTrue(CourierTestHome.rows("SELECT ID FROM Org WHERE SystemName = ?", SYSTEM_NAME).isEmpty());
    }

    /**
     * Answered Yes, the new account is stored: the organisation with the root folder of its tree (config/neworg.xml),
     * every user group's access to it, the module's rules (FSS/rulesSetup.xml) and the users' access; the program then
     * offers a restart (declined here). The handler reads courier.cfg and the module folder from the working folder, as in home/.
     */
    @Test
    void answeredYesTheNewAccountIsStoredWithItsFoldersAccessAndRules() throws Exception {
        // A system name of its own, so this test's rows never clash with the other test's.
        String systemName = "0000009660";
        // The handler reads these files relative to the working folder, so copies are placed there
        // and deleted in finally.
        Path cfg = Path.of("courier.cfg").toAbsolutePath();
        Path rules = Path.of("FSS", "rulesSetup.xml").toAbsolutePath();
        Files.copy(new File(CourierTestHome.dir(), "courier.cfg").toPath(), cfg, StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(rules.getParent());
        // The basedir system property gives the project folder; without it the current folder is
        // used.
        Files.copy(Path.of(System.getProperty("basedir", "."), "home", "FSS", "rulesSetup.xml"), rules, StandardCopyOption.REPLACE_EXISTING);
        // the fund's network and the fund as correspondent, as the module's settings give them
        CourierTestHome.sql("INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (9660, 'HTTP ФСС 9660', 'FSSHTML')",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9661, 'FSS_9661', 'ФСС 9661', 340, 0)");
        // Groups named ФСС before the save; cleanup deletes only those not in this list.
        List<List<Object>> groups = CourierTestHome.rows("SELECT ID FROM AbonentGroup WHERE Name = 'ФСС'");
        // Access pairs before the save, compared as lists during cleanup.
        List<List<Object>> groupAccess = CourierTestHome.rows("SELECT UserGroup, AbonentGroup FROM AbonentGroupAccess");
        try {
            Dialog form = openForm(systemName, "Страхователь 9660");
            // Points the form at the correspondent inserted just above.
            onEdt(() -> findAll(form, EditPanel.class).get(0).getDocContent().getField("FSSSYSTEMNAME").setValue("FSS_9661"));
            Dialog ask = save(form, "Страхователь 9660");
            // The first button is Yes.
            SwingUtilities.invokeLater(onEdt(() -> findAll(ask, AbstractButton.class).get(0))::doClick); // Да
            waitFor(() -> !ask.isShowing(), "question answered");
            // Either a MsgBox with an error or the success message appears; whichever shows first
            // decides the path.
            Dialog done = waitDialog(d -> d instanceof MsgBox || (!findAll(d, JOptionPane.class).isEmpty()
                    && String.valueOf(findAll(d, JOptionPane.class).get(0).getMessage()).contains("успешно сохранены")), "save finished");
            // On error the text is read before the box is closed, and the form is closed too so
            // that later tests do not meet a stale dialog; only then does the test fail.
            if (done instanceof MsgBox) {
                String error = text(done);
                click(done, "OK");
                onEdt(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
                fail(error);
            }
            Dialog restart = done;
            // The second button of the restart question declines it.
            SwingUtilities.invokeLater(onEdt(() -> findAll(restart, AbstractButton.class).get(1))::doClick); // Отмена: no restart
            waitFor(() -> !restart.isShowing(), "restart declined");
            onEdt(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
            waitFor(() -> !form.isShowing(), "form closed");
            // Joining the root folder gives its name, parent and ID beside the Org ID.
            List<List<Object>> org = CourierTestHome.rows("SELECT O.ID, F.Name, F.Parent, F.ID FROM Org O INNER JOIN Folder F ON F.ID = O.RootFolder WHERE O.SystemName = ?", systemName);
            assertEquals(1, org.size());
            assertEquals("Страхователь 9660", org.get(0).get(1));
            // The root folder sits at the top of the tree, with no parent.
            assertNull(org.get(0).get(2));
            // User group 1 must have exactly one access row on the root folder, with level 2.
            assertEquals(List.of(List.of(2)), CourierTestHome.rows("SELECT DocAccessLevel FROM FolderAccess WHERE UserGroup = 1 AND Folder = ?", org.get(0).get(3)));
            // Exactly one rule must start from a folder named Подготовка inside the new tree.
            assertEquals(1, CourierTestHome.rows("SELECT R.ID FROM Rule R INNER JOIN Folder F ON F.ID = R.FolderBefore WHERE F.Root = ? AND F.Name = 'Подготовка'", org.get(0).get(3)).size());
            assertFalse(CourierTestHome.rows("SELECT UserInfo FROM LocalOrgAccess WHERE Org = ?", org.get(0).get(0)).isEmpty());
        } finally {
            // Files go before their folders, since deleteIfExists fails on a folder that is not
            // empty.
            Files.deleteIfExists(cfg);
            Files.deleteIfExists(rules);
            Files.deleteIfExists(rules.getParent());
            Files.deleteIfExists(Path.of("Tmp", "rulesSetup.xml"));
            Files.deleteIfExists(Path.of("Tmp"));
            // Points the default config back at the test home's courier.cfg, because the
            // working-folder copy has just been deleted.
            ConfigProp.setDefaultConfig(new ConfigProp(new File(CourierTestHome.dir(), "courier.cfg").getPath()));
            // There is at most one such row if the save worked, none if it failed; folders covers
            // the root and every folder whose Root is it.
            for (List<Object> r : CourierTestHome.rows("SELECT ID, RootFolder FROM Org WHERE SystemName = ?", systemName)) {
                String folders = "(SELECT ID FROM Folder WHERE Root = " + r.get(1) + " OR ID = " + r.get(1) + ")";
                String orgRules = "(SELECT ID FROM Rule WHERE FolderBefore IN " + folders + ")";
                // Rows that reference rules go first (RuleAccess, RuleRoute), then the rules;
                // folder access is removed before the folders themselves.
                CourierTestHome.sql("DELETE FROM RuleAccess WHERE RuleID IN " + orgRules, "DELETE FROM RuleRoute WHERE Rule IN " + orgRules,
                        "DELETE FROM Rule WHERE FolderBefore IN " + folders,
                        "DELETE FROM LocalOrgAccess WHERE Org = " + r.get(0), "DELETE FROM FolderAccess WHERE Folder IN " + folders);
                // Also catches folders tied to the organisation through LocalOrg.
                CourierTestHome.sql("DELETE FROM Folder WHERE LocalOrg = " + r.get(0) + " OR Root = " + r.get(1) + " OR ID = " + r.get(1));
                // NetworkAccessAbonents references NetworkAccess, so it is deleted first; the Org
                // row goes last.
                CourierTestHome.sql("DELETE FROM NetworkAccessAbonents WHERE NetworkAccess IN (SELECT ID FROM NetworkAccess WHERE Org = " + r.get(0) + ")",
                        "DELETE FROM NetworkAccess WHERE Org = " + r.get(0), "DELETE FROM LocalOrgAbonents WHERE Org = " + r.get(0), "DELETE FROM Org WHERE ID = " + r.get(0));
            }
            // Removes the network and correspondent inserted by the test, together with the group
            // membership of 9661.
            CourierTestHome.sql("DELETE FROM TransportNetwork WHERE ID = 9660", "DELETE FROM AbonentGroupOrgs WHERE Org = 9661", "DELETE FROM Org WHERE ID = 9661");
            for (List<Object> a : CourierTestHome.rows("SELECT UserGroup, AbonentGroup FROM AbonentGroupAccess")) {
                // Deletes only the access pairs missing from the snapshot.
                if (!groupAccess.contains(a)) CourierTestHome.sql("DELETE FROM AbonentGroupAccess WHERE UserGroup = " + a.get(0) + " AND AbonentGroup = " + a.get(1));
            }
            for (List<Object> g : CourierTestHome.rows("SELECT ID FROM AbonentGroup WHERE Name = 'ФСС'")) {
                if (!groups.contains(g)) CourierTestHome.sql("DELETE FROM AbonentGroup WHERE ID = " + g.get(0));
            }
        }
    }

    /**
     * Runs the add command, picks in the module choice the icon whose description ends in
     * /permission.gif, and confirms. It then checks that the form is of type FSS_ADDORG and fills
     * in the system name and name on the event thread. If no icon matches, the default stays
     * selected and the type assertion fails; every item is cast to ImageIcon.
     */
    private static Dialog openForm(String systemName, String name) throws Exception {
        CommonDocCommandsTest.perform("OrgPropertyAddAction");
        Dialog choice = waitDialog(d -> "Выбор типа учетной записи".equals(d.getTitle()), "module choice");
        onEdt(() -> {
            JComboBox<?> box = findAll(choice, JComboBox.class).get(0);
            for (int i = 0; i < box.getItemCount(); i++) {
                if (((ImageIcon) box.getItemAt(i)).getDescription().endsWith("/permission.gif")) box.setSelectedIndex(i);
            }
        });
        click(choice, "ОК");
        Dialog form = waitDialog(d -> "Добавление новой учетной записи".equals(d.getTitle()), "account form");
        DocContent content = onEdt(() -> findAll(form, EditPanel.class).get(0).getDocContent());
        assertEquals("FSS_ADDORG", content.getType().getSystemName());
        onEdt(() -> {
            content.getField("SYSTEMNAME").setValue(systemName);
            content.getField("NAME").setValue(name);
        });
        return form;
    }

    /**
     * Finds the save button by its tooltip (findFirst().get throws if there is none), clicks it
     * asynchronously, and closes the certificate-store error. Returns the add question still
     * unanswered, matched by its message with the given name.
     */
    private static Dialog save(Dialog form, String name) throws Exception {
        AbstractButton save = onEdt(() -> findAll(form, AbstractButton.class).stream()
                .filter(b -> "Сохранить учетную запись".equals(b.getToolTipText())).findFirst().get());
        SwingUtilities.invokeLater(save::doClick);
        // the Windows certificate store is missing here: the handler says so and goes on without certificates
        MsgBox store = (MsgBox) waitDialog(d -> d instanceof MsgBox && d.isShowing(), "certificate store error");
        // The box must name MSCertKeyStore; its full text is the failure message.
        assertTrue(text(store).contains("MSCertKeyStore"), text(store));
        click(store, "OK");
        return waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty() && String.valueOf(findAll(d, JOptionPane.class)
                .get(0).getMessage()).contains("Будет добавлена новая учетная запись для ФСС\nнаименование страхователя: " + name), "new account question");
    }
}
