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
 * CM-04: Модуль → Добавление учетной записи offers the modules by their icons (serviceConfig.xml iconName); the
 * chosen module's account form FSS_ADDORG saves from its toolbar (CommonEditFrameToolBar) through the module's
 * handler, which asks before it adds the account; declined, nothing is saved.
 */
class OrgAccountAddTest {

    static final String SYSTEM_NAME = "0000009570";

    @BeforeAll
    static void start() throws Exception {
        OrgAccountTest.start();
    }

    @Test
    void moduleChosenByItsIconOpensItsAccountFormWhoseSaveRunsTheModuleHandler() throws Exception {
        Dialog form = openForm(SYSTEM_NAME, "Страхователь 9570");
        Dialog ask = save(form, "Страхователь 9570");
        SwingUtilities.invokeLater(onEdt(() -> findAll(ask, AbstractButton.class).get(1))::doClick); // Нет
        waitFor(() -> !ask.isShowing(), "question answered");
        onEdt(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !form.isShowing(), "form closed");
        assertTrue(CourierTestHome.rows("SELECT ID FROM Org WHERE SystemName = ?", SYSTEM_NAME).isEmpty());
    }

    /** Answered Yes, the new organisation is stored with the root folder of its folder tree (the working folder's courier.cfg as in home/). */
    @Test
    void answeredYesTheNewOrganisationIsStoredWithItsRootFolder() throws Exception {
        String systemName = "0000009590";
        Path cfg = Path.of("courier.cfg").toAbsolutePath();
        Files.copy(new File(CourierTestHome.dir(), "courier.cfg").toPath(), cfg, StandardCopyOption.REPLACE_EXISTING);
        try {
            Dialog form = openForm(systemName, "Страхователь 9590");
            Dialog ask = save(form, "Страхователь 9590");
            SwingUtilities.invokeLater(onEdt(() -> findAll(ask, AbstractButton.class).get(0))::doClick); // Да
            waitFor(() -> !ask.isShowing(), "question answered");
            // the handler goes on to the user groups' folder access; an error there is shown after the org is stored
            waitFor(() -> !CourierTestHome.rows("SELECT ID FROM Org WHERE SystemName = ?", systemName).isEmpty()
                    && (errors().length > 0 || !form.isShowing()), "org stored");
            for (java.awt.Window box : errors()) click(box, "OK");
            onEdt(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
            waitFor(() -> !form.isShowing(), "form closed");
            List<List<Object>> org = CourierTestHome.rows("SELECT O.ID, F.Name, F.Parent FROM Org O INNER JOIN Folder F ON F.ID = O.RootFolder WHERE O.SystemName = ?", systemName);
            assertEquals(1, org.size());
            assertEquals("Страхователь 9590", org.get(0).get(1));
            assertNull(org.get(0).get(2));
        } finally {
            Files.deleteIfExists(cfg);
            ConfigProp.setDefaultConfig(new ConfigProp(new File(CourierTestHome.dir(), "courier.cfg").getPath()));
            for (List<Object> r : CourierTestHome.rows("SELECT ID, RootFolder FROM Org WHERE SystemName = ?", systemName)) {
                CourierTestHome.sql("DELETE FROM LocalOrgAccess WHERE Org = " + r.get(0),
                        "DELETE FROM FolderAccess WHERE Folder IN (SELECT ID FROM Folder WHERE Root = " + r.get(1) + ")");
                CourierTestHome.sql("DELETE FROM Folder WHERE LocalOrg = " + r.get(0) + " OR Root = " + r.get(1) + " OR ID = " + r.get(1));
                CourierTestHome.sql("DELETE FROM Org WHERE ID = " + r.get(0));
            }
        }
    }

    private static java.awt.Window[] errors() {
        return java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof MsgBox && w.isShowing()).toArray(java.awt.Window[]::new);
    }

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

    private static Dialog save(Dialog form, String name) throws Exception {
        AbstractButton save = onEdt(() -> findAll(form, AbstractButton.class).stream()
                .filter(b -> "Сохранить учетную запись".equals(b.getToolTipText())).findFirst().get());
        SwingUtilities.invokeLater(save::doClick);
        // the Windows certificate store is missing here: the handler says so and goes on without certificates
        MsgBox store = (MsgBox) waitDialog(d -> d instanceof MsgBox && d.isShowing(), "certificate store error");
        assertTrue(text(store).contains("MSCertKeyStore"), text(store));
        click(store, "OK");
        return waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty() && String.valueOf(findAll(d, JOptionPane.class)
                .get(0).getMessage()).contains("Будет добавлена новая учетная запись для ФСС\nнаименование страхователя: " + name), "new account question");
    }
}
