/*
 * Checks the data-preparation program command against the current organisation. Two programs are
 * added for two different modules, the session is switched to one organisation and the command is
 * run. Its choice dialog must offer only the matching program, already selected, and starting that
 * program must end in an error box. The session's organisation and the added rows are restored in
 * a finally block, so later tests see the state they started with.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.MsgBox;

import java.awt.Dialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Модуль → Программы подготовки данных lists the external programs of the current organisation's module
 * (table ExtProgModules); the chosen program that can't be started is reported.
 */
class ExtProgCommandTest {

    @BeforeAll
    static void start() throws Exception {
        // Uses the start-up of OrgAccountTest rather than starting the application itself.
        OrgAccountTest.start();
    }

    @Test
    void moduleProgramIsOfferedAndItsFailedStartReported() throws Exception {
        LocalOrg before = Session.getSession().getCurrentOrg();
        CourierTestHome.sql("INSERT INTO ExtProgModules (ModulesSystemName, ProgName, Path) VALUES ('FSS', 'Программа 9571', '/nonexistent/9571/prep')",
                "INSERT INTO ExtProgModules (ModulesSystemName, ProgName, Path) VALUES ('STAT', 'Программа 9572', '/nonexistent/9572/prep')");
        try {
            // The FSS row must be offered and the STAT row must be absent, so the organisation
            // chosen here is expected to belong to the FSS module.
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7700000340"));
            CommonDocCommandsTest.perform("RunExtProgAction");
            Dialog dlg = waitDialog(d -> "Запуск программ подготовки данных".equals(d.getTitle()), "program choice");
            assertTrue(onEdt(() -> button(dlg, "Программа 9571").isSelected()));
            assertTrue(onEdt(() -> findAll(dlg, javax.swing.JRadioButton.class).stream().noneMatch(b -> b.getText().equals("Программа 9572"))));
            click(dlg, "OK");
            MsgBox error = (MsgBox) waitDialog(d -> d instanceof MsgBox && d.isShowing(), "start error");
            assertTrue(text(error).contains("Ошибка запуска программы: /nonexistent/9571/prep"), text(error));
            click(error, "OK");
            waitFor(() -> !error.isShowing() && !dlg.isShowing(), "closed");
        } finally {
            Session.getSession().setCurrentOrg(before);
            CourierTestHome.sql("DELETE FROM ExtProgModules WHERE ProgName IN ('Программа 9571', 'Программа 9572')");
        }
    }
}
