package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.process.ScriptInvoker;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.ext.tools.script.Script;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.rule.RuleHandler;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The procurement extension on a purchase (FORM/PURCHASE.desc) made in the test: a script reads and
 * changes fields and table rows through the extension object model (GZ-01); the expression engine
 * counts work days against config/schedule.xml and a BeanShell script runs as a rule's process
 * (GZ-02).
 */
class ProcurementJobsTest {

    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
    }

    private static Doc purchase() throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument("PURCHASE", true);
        doc.getField("Subject").setValue("Бумага");
        return doc;
    }

    @Test
    void scriptReadsAndChangesFieldsAndRows() throws Exception {
        Doc doc = purchase();
        ToolsScript tools = new ToolsScript();
        tools.setDestDoc(doc);
        tools.setScriptBody("document.getField(\"Subject\").setStringValue(document.getField(\"Subject\").getStringValue() + \" офисная\");\n"
                + "Table lots = document.getTable(\"PC_LOT\");\n"
                + "lots.addRow(0); lots.addRow(1);\n"
                + "lots.getCell(\"LOTSUM\", 0).setNumValue(new java.math.BigDecimal(\"100.50\"));\n"
                + "lots.getCell(\"LOTSUM\", 1).setNumValue(new java.math.BigDecimal(\"49.50\"));\n"
                + "lots.getTools().autoNumeric(\"NUMBERLOT\");\n"
                + "lots.getTools().sum(lots.getColumn(\"LOTSUM\"), 0, lots.getCountRows() - 1);");
        Object sum = tools.getValue();

        assertEquals(0, new BigDecimal("150.00").compareTo((BigDecimal) sum));
        assertEquals("Бумага офисная", doc.getField("Subject").getValue());
        IDocTable lots = doc.getContent().getTable("PC_LOT");
        assertEquals(2, lots.getRowCount());
        assertEquals("2", String.valueOf(lots.getValue(1, "NUMBERLOT")));
    }

    @Test
    void workDayFunctionSkipsWeekendAndAnnouncedHoliday() throws Exception {
        // the function reads config/schedule.xml from the working folder, as the client run in home/ does
        File schedule = new File("config/schedule.xml");
        schedule.getParentFile().mkdirs();
        Files.copy(new File(CourierTestHome.dir(), "config/schedule.xml").toPath(), schedule.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Script script = new Script();
        // Thursday 31.12.2026 plus one work day: 01.01.2027 is announced, then a weekend
        script.parse("calcworkdate(date(\"31.12.2026\"), 1)");
        Object value = script.getValue();
        assertEquals("04.01.2027", new SimpleDateFormat("dd.MM.yyyy").format((java.util.Date) value));
    }

    @Test
    void beanShellScriptRunsAsRuleProcess() throws Exception {
        File dir = new File("Config/Rule");
        dir.mkdirs();
        Files.writeString(new File(dir, "purchase-check.bsh").toPath(),
                "if (document.getField(\"Subject\").getStringValue().length() == 0)\n"
                + "  throw new com.priretec.courier.proc.check.ECheckFailed(\"Нет предмета закупки\");\n"
                + "document.getField(\"FinancialLim\").setNumValue(new java.math.BigDecimal(\"10\"));\n"
                + "true;\n", StandardCharsets.UTF_8);
        RuleHandler rule = new RuleHandler();
        rule.setRegisterEvent(false);
        rule.addProcess(new ScriptInvoker(), "purchase-check.bsh");

        Doc good = purchase();
        Doc empty = purchase();
        empty.getField("Subject").setValue("");
        List<Doc> docs = new ArrayList<>(List.of(good, empty));
        List<?> results = rule.execute(docs);

        assertEquals("10", good.getField("FinancialLim").getValue().replaceAll("[.,]0+$", ""));
        assertEquals(1, results.size());
        DocProcessResult result = (DocProcessResult) results.get(0);
        assertSame(empty, result.getDoc());
        assertTrue(result.toString().contains("Нет предмета закупки"), result.toString());
    }
}
