/*
 * Opens the settings form of chosen local organisations and exercises their procedures. It calls
 * checks directly through the type's CheckGroup or through the form's button, and fires the link
 * procedures by sending Enter to fields. withAccountForm switches the session's current
 * organisation, opens the form, hands its EditPanel to a PanelJob, and always closes the form and
 * restores the previous organisation. Each test seeds the rows its procedure reads and deletes
 * them in finally.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigFactory;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The procedures of the module account forms (Модуль → Настройка учетной записи, type MODULE_ADDORG): the
 * EGRUL subscriber's checks of INN by subscriber type, of KPP and of its key count (Check/EGRUL_ADDORG.check,
 * run by the form's button "Проверить") and its subscriber-type link (Edit/EGRUL_ADDORG.link, Enter in the type field); the FSS
 * insurer's link taking the fund's details from its correspondent (Edit/FSS_ADDORG.link); the statistics
 * respondent's form filled with its receiving body and statistics office (OnCreate/STAT_ADDORG.link).
 */
class OrgAccountProceduresTest {

    /**
     * Removes the loader's config-file key and clears OrgLoaderService's private static instance
     * through reflection, so the next use builds a fresh instance without that setting.
     */
    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
        ConfigFactory.getDefaultConfig().remove(OrgLoaderService.CONFIG_FILE_NAME_KEY);
        Field instance = OrgLoaderService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the account form of the organisation, hands its panel to the job, closes the form. */
    private static void withAccountForm(String org, PanelJob job) throws Exception {
        // The previous current organisation is restored in finally even when the job fails.
        LocalOrg before = Session.getSession().getCurrentOrg();
        try {
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(org));
            CommonDocCommandsTest.perform("OrgPropertyEditAction");
            Dialog dlg = waitDialog(d -> "Настройка учетной записи".equals(d.getTitle()), "account settings");
            // The form is closed even if the job throws, so later tests do not find a leftover
            // settings dialog.
            try {
                job.run(onEdt(() -> findAll(dlg, EditPanel.class).get(0)));
            } finally {
                // Returns null to use onEdt's value-returning form.
                onEdt(() -> {
                    dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
                    return null;
                });
                waitFor(() -> !dlg.isShowing(), "settings closed");
            }
        } finally {
            Session.getSession().setCurrentOrg(before);
        }
    }

    /**
     * Lets jobs throw checked exceptions, which Runnable and Consumer do not allow.
     */
    interface PanelJob {
        void run(EditPanel panel) throws Exception;
    }

    /**
     * Runs the type's check group without the UI; it returns an empty string when there is no
     * error, otherwise the result's text.
     */
    private static String check(DocContent content) throws Exception {
        DocCheckResult result = CheckGroup.getCheckGroup(content.getType()).checkDoc(content);
        return result.hasError() ? result.toString() : "";
    }

    /**
     * A field's view component is either the text component itself or a container holding one; the
     * first one found is used.
     */
    private static JTextComponent field(EditPanel panel, String name) throws Exception {
        return onEdt(() -> {
            Container c = panel.getFieldView(name).getComponent();
            return c instanceof JTextComponent ? (JTextComponent) c : findAll(c, JTextComponent.class).get(0);
        });
    }

    @Test
    void subscriberAccountChecksInnByTypeAndKpp() throws Exception {
        // The form reads INN and KPP from this row.
        sql("INSERT INTO EGRUL_ORG_PROPERTY (ID, INN, KPP, UID) VALUES (9575, '7701009575', '770101001', '9575')");
        try {
            withAccountForm("EGRUL_Abonent", panel -> {
                DocContent content = onEdt(() -> panel.getDocContent());
                assertEquals("EGRUL_ADDORG", content.getType().getSystemName());
                assertEquals("Юридическое лицо 7701009575 770101001", content.getField("ABONENTTYPE").getValue() + " "
                        + content.getField("INN").getValue() + " " + content.getField("KPP").getValue());
                // Legal entity, 10-digit INN and 9-character KPP give no errors.
                assertEquals("", check(content));

                // A 12-digit INN is the wrong length for a legal entity; here the check runs
                // through the button, which reports in a warning dialog.
                content.getField("INN").setValue("770100957500");
                SwingUtilities.invokeLater(() -> button(panel, "Проверить").doClick());
                Dialog warning = waitDialog(d -> "Внимание".equals(d.getTitle()), "check result");
                assertTrue(text(warning).contains("ИНН 770100957500: неверная длина для типа абонента"), text(warning));
                click(warning, "ОК");
                waitFor(() -> !warning.isShowing(), "check result closed");
                content.getField("INN").setValue("7701009575");
                // A 4-character KPP breaks the 9-character rule.
                content.getField("KPP").setValue("7701");
                assertTrue(check(content).contains("КПП должен состоять из 9 символов"), check(content));
                content.getField("KPP").setValue("770101001");
                // Two rows in certabonent break the one-signature-key rule.
                content.getTable("certabonent").addRow();
                content.getTable("certabonent").addRow();
                assertTrue(check(content).contains("Должен быть назначен только один ключ подписи!"), check(content));
            });
        } finally {
            sql("DELETE FROM EGRUL_ORG_PROPERTY WHERE ID = 9575");
        }
    }

    @Test
    void individualSubscriberGetsAFixedClosedKpp() throws Exception {
        withAccountForm("EGRUL_Abonent", panel -> {
            DocContent content = onEdt(() -> panel.getDocContent());
            JTextComponent type = field(panel, "ABONENTTYPE");
            JTextComponent kpp = field(panel, "KPP");
            type(type, "Физическое лицо");
            enter(type);
            // For an individual, the link locks KPP and sets it to nine zeros; the 12-digit INN
            // then passes.
            waitFor(() -> onEdt(() -> !kpp.isEnabled() && "000000000".equals(kpp.getText())), "KPP closed");
            content.getField("INN").setValue("770100957500");
            assertEquals("", check(content));

            type(type, "Юридическое лицо");
            enter(type);
            waitFor(() -> onEdt(() -> kpp.isEnabled()), "KPP open again");
        });
    }

    /**
     * Calls the action bound to Enter in the field's keymap directly on the event thread; a field
     * with no such binding would throw there.
     */
    private static void enter(JTextComponent field) {
        SwingUtilities.invokeLater(() -> field.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                .actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "")));
    }

    @Test
    void insurerAccountTakesTheFundFromItsCorrespondent() throws Exception {
        withAccountForm("7700000340", panel -> {
            JTextComponent fund = field(panel, "FSSSYSTEMNAME");
            // With no Org whose system name is FSS, the link reports missing settings.
            enter(fund);
            MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
            assertEquals("Не найдены настройки ФСС.\nОбратитесь в службу технической поддержки.", box.getDescription());
            click(box, "OK");
            waitFor(() -> !box.isShowing(), "error box closed");
            sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9576, 'FSS', 'ФСС 9576', 0)");
            try {
                enter(fund);
                JTextComponent name = field(panel, "FSSNAME");
                // Once the FSS Org exists, Enter fills both the fund name and its system name.
                waitFor(() -> onEdt(() -> "ФСС 9576".equals(name.getText()) && "FSS".equals(fund.getText())), "fund filled");
            } finally {
                sql("DELETE FROM Org WHERE ID = 9576");
            }
        });
    }

    @Test
    void respondentAccountNamesItsReceivingBodyAndStatisticsOffice() throws Exception {
        // Seeds a receiving body and a statistics office, a group holding both, and that group
        // attached to local organisation 300.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9577, 'PRIRETEC', 'Орган приема 9577', 0)",
                "INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9578, '9578', 'ТОГС 9578', 0)",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9577, 'Статистика 9577')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9577, 9577), (9577, 9578)",
                "INSERT INTO LocalOrgAbonents (Org, AbonentGroup) VALUES (300, 9577)");
        try {
            withAccountForm("PRIRETEC.01300300", panel -> {
                DocContent content = onEdt(() -> panel.getDocContent());
                // All six values are joined into one string so a single comparison shows every
                // mismatch.
                assertEquals("STAT_ADDORG PRIRETEC.01300300 PRIRETEC Орган приема 9577 9578 ТОГС 9578",
                        content.getType().getSystemName() + " " + content.getField("SYSTEMNAME").getValue() + " "
                        + content.getField("REGSYSTEMNAME").getValue() + " " + content.getField("REGNAME").getValue() + " "
                        + content.getField("TOGSSYSTEMNAME").getValue() + " " + content.getField("TOGSNAME").getValue());
            });
        } finally {
            // Link rows are deleted before the group and the Org rows they reference.
            sql("DELETE FROM LocalOrgAbonents WHERE AbonentGroup = 9577", "DELETE FROM AbonentGroupOrgs WHERE AbonentGroup = 9577",
                    "DELETE FROM AbonentGroup WHERE ID = 9577", "DELETE FROM Org WHERE ID IN (9577, 9578)");
        }
    }
}
