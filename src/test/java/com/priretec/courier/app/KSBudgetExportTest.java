package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.MsgBox;
import com.priretec.ui.field.DateField;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GZ-15: with the model setting TYPE_BUDGET KS, Закупки → Экспорт в бюджетную систему runs the treasury export of the shipped
 * budget/ks/ksexchange.properties (in the working folder, with the treasury exchange's tables file and database) up to its
 * outside archiver arj, whose failure (no program, or nothing to pack) it reports.
 */
class KSBudgetExportTest {

    @BeforeAll
    static void start() throws Exception {
        RuleJobsTest.start();
    }

    @Test
    void menuExportRunsTheTreasuryExportUpToItsArchiver() throws Exception {
        File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        for (String name : new String[] {"budget/ks/ksexchange.properties", "ks/tables.xml", "ks/database.properties"}) {
            File file = new File(name);
            file.getParentFile().mkdirs();
            Files.copy(new File(base, "home/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        sql("INSERT INTO qref_model (ID, NAME) VALUES (9870, 'Модель 9870')",
                "INSERT INTO qref_modelsettings (MODEL, NAME, SETTING) VALUES (9870, 'TYPE_BUDGET', 'KS')");
        try {
            SwingUtilities.invokeLater(PensionMenuTest.item(CourierTestHome.start(), "Закупки", "Экспорт в бюджетную систему")::doClick);
            Dialog dlg = waitDialog(d -> "Экспорт в бюджетную систему".equals(d.getTitle()), "export parameters");
            onEdt(() -> {
                findAll(dlg, JRadioButton.class).get(0).setSelected(true);
                List<DateField> period = findAll(dlg, DateField.class);
                period.get(0).setDate(new GregorianCalendar(2026, 2, 1).getTime());
                period.get(1).setDate(new GregorianCalendar(2026, 2, 31).getTime());
            });
            click(dlg, "OK");
            MsgBox error = (MsgBox) waitDialog(d -> d instanceof MsgBox && d.isShowing(), "archiver error");
            String text = text(error);
            assertTrue(text.contains("Cannot run program \"arj\"") || text.contains("error compressing arj archive"), text);
            click(error, "OK");
            waitFor(() -> !error.isShowing() && !dlg.isShowing(), "closed");
        } finally {
            sql("DELETE FROM qref_modelsettings WHERE MODEL = 9870", "DELETE FROM qref_model WHERE ID = 9870");
        }
    }
}
