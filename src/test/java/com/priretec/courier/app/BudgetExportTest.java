/*
 * Tests the budget system export. The first test fills a REGKKON contract with four payment stages
 * and runs the rule on it from the Подготовка folder. It then checks the contract, account and
 * payment rows the rule writes. The second test seeds register rows and a model with TYPE_BUDGET
 * BSS, and copies the exchange settings into the working folder with the database URL pointed at
 * the test home. It then drives the menu dialog and checks what was moved and sent. The third test
 * checks the dialog's default choice. Each test deletes its rows in finally, and BSS_COUNTER is
 * rebuilt from a snapshot.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.ui.field.DateField;

import java.awt.Dialog;
import java.io.File;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rule "Экспорт в бюджетную систему" writes a contract's register entry for the budget system: the contract,
 * its accounts (payments with the same codes summed up, the new row's ID given back by the database) and its payments,
 * each pointing at its account. Закупки → Экспорт в бюджетную систему (ExportToFinanceMinistryHandler, FilterProcess) moves the
 * contracts written in the period it asks for into the export table and, with the model setting TYPE_BUDGET BSS, exports them.
 */
class BudgetExportTest {

    @BeforeAll
    static void start() throws Exception {
        // Uses the same startup as the rule tests.
        RuleJobsTest.start();
    }

    /**
     * Adds one payment stage row with the contract's register number and account. Its date is the
     * first day of the month, where GregorianCalendar months count from 0, so 2 is March.
     */
    private static void payment(Table stages, int row, String code, String sum, int month) throws Exception {
        stages.addRow(row);
        stages.getCell("T_PS_ReestrNum", row).setStringValue("RNK-9563");
        stages.getCell("T_PS_RawCodeZak", row).setStringValue(code);
        stages.getCell("T_PS_LS", row).setStringValue("LS-9563");
        stages.getCell("T_PS_SumPay", row).setNumValue(new BigDecimal(sum));
        stages.getCell("T_PS_DatePay", row).setDateValue(new GregorianCalendar(2026, month, 1).getTime());
    }

    @Test
    void contractAccountsAndPaymentsAreWrittenByRule() throws Exception {
        // Dictionary entry for client Z9563; its INN is expected in the RNK row.
        TaxPacketTest.dictionary("INSERT INTO qref_zak_pok (KOD, NAME, INN) VALUES ('Z9563', 'Заказчик 9563', '7700009563')");
        Document contract = new ToolsScript().getFactory().makeDocument(DocumentFactory.getInstance().createDocument("REGKKON", true));
        try {
            contract.getField("ReestNumCon").setStringValue("RNK-9563");
            contract.getField("ClientCode").setStringValue("Z9563");
            contract.getField("Provider").setStringValue("Поставщик 9563");
            contract.getField("TypePact").setStringValue("Контракт");
            contract.getField("ModePlacing").setStringValue("Открытый конкурс");
            Table stages = contract.getTable("PaymentStage");
            // Codes 01 sum to 100 + 50 = 150 and code 02 gives 30. The contract price is 180
            // because the 99 row without a code is left out.
            payment(stages, 0, "01", "100.00", 2);
            payment(stages, 1, "01", "50.00", 3);
            payment(stages, 2, "02", "30.00", 4);
            payment(stages, 3, "", "99.00", 5); // no client code: not a payment of the budget
            contract.save();

            // Selects the saved contract in the Подготовка folder and runs the rule. Because the
            // rule runs asynchronously, the test then polls until three payment rows appear.
            DocumentJobsTest.select("Подготовка", contract.getId());
            RuleJobsTest.rule("Экспорт в бюджетную систему");
            DocumentJobsTest.waitShowing(() -> rows("SELECT 1 FROM RNK_PAYMENT WHERE REESTNUMCON = 'RNK-9563'").size() == 3,
                    "payments written");

            assertEquals(List.of(List.of("CCJE", "7700009563", "Поставщик 9563")),
                    rows("SELECT PACKAGE, CLIENTINN, PROVIDER FROM RNK WHERE REESTNUMCON = 'RNK-9563'"));
            assertEquals(0, new BigDecimal("180").compareTo((BigDecimal) rows("SELECT PRICE FROM RNK WHERE REESTNUMCON = 'RNK-9563'").get(0).get(0)));
            List<List<Object>> accounts = rows("SELECT ID, RAWCODEZAK, SUMPAYALL, YEARBUDGET FROM RNK_LS_KBK WHERE REESTNUMCON = 'RNK-9563' ORDER BY RAWCODEZAK");
            assertEquals(2, accounts.size(), accounts.toString());
            assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) accounts.get(0).get(2)));
            // The budget year comes from the payment dates in 2026.
            assertEquals(2026, accounts.get(0).get(3));
            // Ordered by date, the March and April payments point to the 01 account (first by
            // RAWCODEZAK) and the May payment points to the 02 account.
            assertEquals(List.of(List.of(accounts.get(0).get(0)), List.of(accounts.get(0).get(0)), List.of(accounts.get(1).get(0))),
                    rows("SELECT ID_RNK_LS_KBK FROM RNK_PAYMENT WHERE REESTNUMCON = 'RNK-9563' ORDER BY DATEPAY"));
        } finally {
            // Removes payments and accounts before the register row, then the contract's stages,
            // fields and document row.
            sql("DELETE FROM RNK_PAYMENT WHERE REESTNUMCON = 'RNK-9563'", "DELETE FROM RNK_LS_KBK WHERE REESTNUMCON = 'RNK-9563'",
                    "DELETE FROM RNK WHERE REESTNUMCON = 'RNK-9563'", "DELETE FROM PaymentStage WHERE DOC = " + contract.getId(),
                    "DELETE FROM DocField WHERE Doc = " + contract.getId(), "DELETE FROM Doc WHERE ID = " + contract.getId());
            TaxPacketTest.dictionary("DELETE FROM qref_zak_pok WHERE KOD = 'Z9563'");
        }
    }

    /**
     * With the model setting TYPE_BUDGET BSS the budget system's export of budget/bss/bssexchange.properties (in the working
     * folder, with the test database) sends each contract of the export table as a message and records it in T_RNK_OUT.
     */
    @Test
    void contractsWrittenInThePeriodAreMovedToTheExportTableAndExportedFromTheMenu() throws Exception {
        // The project folder comes from the basedir property, or the current directory when it is
        // unset. The copies are written relative to the current directory.
        File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        File settings = new File("budget/bss/bssexchange.properties");
        settings.getParentFile().mkdirs();
        Files.copy(new File(base, "home/budget/bss/bssexchange.properties").toPath(), settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new File("bss/in").mkdirs();
        // The relative H2 URL is made absolute under the test home, with backslashes turned into
        // slashes. Example: a home of C:\t\home gives jdbc:h2:C:/t/home/.
        Files.writeString(new File("bss/database.properties").toPath(), Files.readString(new File(base, "home/bss/database.properties").toPath(),
                StandardCharsets.UTF_8).replace("jdbc:h2:./", "jdbc:h2:" + CourierTestHome.dir().getPath().replace('\\', '/') + "/"),
                StandardCharsets.UTF_8);
        // Snapshot of BSS_COUNTER, because the cleanup empties the table and reinserts these rows.
        List<List<Object>> counters = rows("SELECT ID, NAME FROM BSS_COUNTER");
        // Highest package ID before the export, or 0 when there is none; only packages and
        // messages above it are checked and deleted.
        Object lastPackage = rows("SELECT COALESCE(MAX(ID), 0) FROM BSS_PACKAGE").get(0).get(0);
        // Two register rows: 10 March falls inside the period chosen below and 10 May falls
        // outside it.
        sql("INSERT INTO qref_model (ID, NAME) VALUES (9860, 'Модель 9860')",
                "INSERT INTO qref_modelsettings (MODEL, NAME, SETTING) VALUES (9860, 'TYPE_BUDGET', 'BSS')",
                "INSERT INTO RNK (REESTNUMCON, PRICE, PROVIDER, DATETIMEREGISTER) VALUES ('RNK-9860', 10, 'Поставщик 9860', '2026-03-10 12:00:00'),"
                + " ('RNK-9861', 20, 'Поставщик 9861', '2026-05-10 12:00:00')");
        try {
            // The click is queued on the event thread because it opens a modal dialog that would
            // block the test.
            SwingUtilities.invokeLater(PensionMenuTest.item(CourierTestHome.start(), "Закупки", "Экспорт в бюджетную систему")::doClick);
            Dialog dlg = waitDialog(d -> "Экспорт в бюджетную систему".equals(d.getTitle()), "export parameters");
            onEdt(() -> {
                // The first radio button selects the period.
                findAll(dlg, JRadioButton.class).get(0).setSelected(true); // the period, not a register number
                List<DateField> period = findAll(dlg, DateField.class);
                // Month 2 is March, so the period is 1 to 31 March 2026.
                period.get(0).setDate(new GregorianCalendar(2026, 2, 1).getTime());
                period.get(1).setDate(new GregorianCalendar(2026, 2, 31).getTime());
            });
            click(dlg, "OK");
            waitFor(() -> !dlg.isShowing(), "export parameters closed");
            // An empty task on the event thread waits until the events queued before it have run.
            onEdt(() -> { });

            // Only RNK-9860 is moved into T_CONTRACT; its price comes back with scale 2.
            assertEquals(List.of(List.of("RNK-9860", "Поставщик 9860", new BigDecimal("10.00"))),
                    rows("SELECT DOC_NUMBER, PROVIDER, PRICE FROM T_CONTRACT WHERE DOC_NUMBER LIKE 'RNK-986_'"));
            assertEquals(List.of(List.of("RNK-9860")), rows("SELECT RNK FROM T_RNK_OUT WHERE RNK LIKE 'RNK-986_'"));
            // The export produces one REGKKON and one TRANSFERREQUEST message in the new packages.
            assertEquals(List.of(List.of("REGKKON"), List.of("TRANSFERREQUEST")),
                    rows("SELECT TYPE FROM BSS_MESSAGE WHERE PACKAGE_ID > ? ORDER BY TYPE", lastPackage));
        } finally {
            sql("DELETE FROM BSS_MESSAGE WHERE PACKAGE_ID > " + lastPackage, "DELETE FROM BSS_PACKAGE WHERE ID > " + lastPackage,
                    "DELETE FROM BSS_COUNTER", "DELETE FROM T_RNK_OUT WHERE RNK LIKE 'RNK-986_'",
                    "DELETE FROM T_CONTRACT WHERE DOC_NUMBER LIKE 'RNK-986_'", "DELETE FROM RNK WHERE REESTNUMCON LIKE 'RNK-986_'",
                    "DELETE FROM qref_modelsettings WHERE MODEL = 9860", "DELETE FROM qref_model WHERE ID = 9860");
            // Restores the counters from the snapshot by building each INSERT from the saved ID
            // and name.
            for (List<Object> counter : counters) {
                sql("INSERT INTO BSS_COUNTER (ID, NAME) VALUES (" + counter.get(0) + ", '" + counter.get(1) + "')");
            }
        }
    }

    /** With no choice kept from an earlier export the dialog offers the period, not a register number. */
    @Test
    void exportDialogOpensOnThePeriodWhenNoChoiceHasBeenKept() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // Removes the kept choice so the dialog falls back to its default.
        frame.getStateHolder().remove("com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog.period.selected");
        SwingUtilities.invokeLater(PensionMenuTest.item(frame, "Закупки", "Экспорт в бюджетную систему")::doClick);
        Dialog dlg = waitDialog(d -> "Экспорт в бюджетную систему".equals(d.getTitle()), "export parameters");
        // The radio buttons' states are read on the event thread before the dialog is cancelled.
        List<Boolean> selected = onEdt(() -> findAll(dlg, JRadioButton.class).stream().map(JRadioButton::isSelected).toList());
        click(dlg, "Отмена");
        waitFor(() -> !dlg.isShowing(), "export parameters closed");

        // The period button, first in the list, is selected and the register number button is not.
        assertEquals(List.of(true, false), selected);
    }
}
