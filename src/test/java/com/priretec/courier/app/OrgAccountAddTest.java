package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;

import java.awt.Dialog;
import java.awt.event.WindowEvent;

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
            content.getField("SYSTEMNAME").setValue(SYSTEM_NAME);
            content.getField("NAME").setValue("Страхователь 9570");
        });
        AbstractButton save = onEdt(() -> findAll(form, AbstractButton.class).stream()
                .filter(b -> "Сохранить учетную запись".equals(b.getToolTipText())).findFirst().get());
        SwingUtilities.invokeLater(save::doClick);
        // the Windows certificate store is missing here: the handler says so and goes on without certificates
        MsgBox store = (MsgBox) waitDialog(d -> d instanceof MsgBox && d.isShowing(), "certificate store error");
        assertTrue(text(store).contains("MSCertKeyStore"), text(store));
        click(store, "OK");
        Dialog ask = waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty() && String.valueOf(findAll(d, JOptionPane.class)
                .get(0).getMessage()).contains("Будет добавлена новая учетная запись для ФСС\nнаименование страхователя: Страхователь 9570"), "new account question");
        SwingUtilities.invokeLater(onEdt(() -> findAll(ask, AbstractButton.class).get(1))::doClick); // Нет
        waitFor(() -> !ask.isShowing(), "question answered");
        onEdt(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !form.isShowing(), "form closed");
        assertTrue(CourierTestHome.rows("SELECT ID FROM Org WHERE SystemName = ?", SYSTEM_NAME).isEmpty());
    }
}
