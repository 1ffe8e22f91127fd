/*
 * Each test reads a small reports file, written to a temporary folder, into report components
 * through MainReportsBuilder. The tests then check four things: the menu tree built from those
 * components, the definitions parsed for one report, lookup by a backslash-separated path, and how
 * execution runs through a parameters manager. RecordingManager stands in for the real manager: it
 * records which component asked for parameters and either confirms the blank parameters or
 * cancels. The component list comes from static builder state, so each test rereads the file
 * before it runs.
 */
package com.priretec.report;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.report.builder.MainReportsBuilder;
import com.priretec.report.definitions.ReportDefinitions;
import com.priretec.report.definitions.parameter.ListParameterDefinition;
import com.priretec.report.definitions.parameter.ParameterDefinition;
import com.priretec.report.definitions.parameter.TableFieldParameterDefinition;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reports menu is built from the reports file; a chosen report goes to its engine. */
class ReportsMenuTest {
    /**
     * Nesting here drives every test: group "Документы" holds a report with three parameters (type
     * 0, a multi-valued list of type 3, a hidden table field of type 8) and a nested group
     * "Прочие" with "Журнал". "Сводка" sits at top level with engine "Other".
     */
    private static final String REPORTS = "<reports>"
            + "<group title='Документы'>"
            + "<report title='За период' fileName='Reports/period.rpt' print='true'>"
            + "<parameter name='Name' label='Название' type='0' default='Все'/>"
            + "<parameter name='Kind' label='Вид' type='3' multi='true'><value>А</value><value>Б</value></parameter>"
            + "<parameter name='Org' label='Организация' type='8' table='Org' field='Name' sort='ASC' visible='false'/>"
            + "</report>"
            + "<group title='Прочие'><report title='Журнал' fileName='Reports/log.rpt'/></group>"
            + "</group>"
            + "<report title='Сводка' fileName='Reports/sum.rpt' engine='Other'/>"
            + "</reports>";

    /**
     * JUnit supplies a fresh folder for each test, so reports.xml and the missing none.xml never
     * leak between tests.
     */
    @TempDir
    Path dir;

    /**
     * Gives the menu and execute calls a parent component and an empty state holder; the same
     * object is used across a test.
     */
    private final IActionAccess acc = new IActionAccess() {
        private final JPanel parent = new JPanel();
        private final Properties state = new Properties();

        public Component getParentComponent() {
            return parent;
        }

        public Properties getStateHolder() {
            return state;
        }
    };

    /**
     * Refilled by readReports before every test; tests index it by position, so index 0 is the
     * "Документы" group and index 1 is "Сводка".
     */
    private List<IReportComponent> components;

    /** Remembers what it was asked for; answers with the blank parameters, or null (cancel). */
    static class RecordingManager extends ParametersManager {
        /**
         * Titles in call order; a group and its reports append to the same list when they share
         * this manager.
         */
        final List<String> asked = new ArrayList<>();
        final boolean confirm;

        RecordingManager(boolean confirm) {
            this.confirm = confirm;
        }

        /**
         * Returning null is how a cancel is signalled: the report then stops before its engine.
         * With confirm, the unedited blank parameters go through the base class's processing as if
         * the user accepted them.
         */
        public Object prepareParameters(IActionAccess actionAccess, IReportComponent reportComponent) throws Exception {
            asked.add(reportComponent.getTitle());
            return confirm ? processPreparedParameters(reportComponent, reportComponent.getBlankParameters()) : null;
        }
    }

    @BeforeEach
    void readReports() throws Exception {
        // The file is written as UTF-8 because the titles and values are Cyrillic.
        Path file = dir.resolve("reports.xml");
        Files.write(file, REPORTS.getBytes(StandardCharsets.UTF_8));
        Properties prop = new Properties();
        prop.setProperty("ReportsDesc", file.toString());
        // The builder finds the file through the ReportsDesc property and keeps the parsed list
        // for getReportComponents to return.
        MainReportsBuilder.initReportComponents(prop);
        components = MainReportsBuilder.getReportComponents();
    }

    @Test
    void reportsFileGivesGroupsReportsAndTheirParameters() throws Exception {
        JMenu menu = new JMenu("Отчеты");
        for (IReportComponent c : components) {
            c.addToMenu(menu, acc);
        }
        // Layout of a group menu as asserted: item 0 is the "all reports of the group" entry and
        // reports start at item 2. The nested group at item 3 follows the same layout, so its
        // report is also at index 2.
        JMenu group = (JMenu) menu.getItem(0);
        assertEquals("Документы", group.getText());
        assertEquals("Все отчеты группы", group.getItem(0).getText());
        assertEquals("За период", group.getItem(2).getText());
        assertEquals("Журнал", ((JMenu) group.getItem(3)).getItem(2).getText());
        assertEquals("Сводка", menu.getItem(1).getText());

        // A path names every group title from the top, then the report title, joined by a
        // backslash.
        Report report = ReportsGroup.findReportInList(components, "Документы\\За период");
        ReportDefinitions definitions = report.getReportDefinitions();
        assertEquals("Reports/period.rpt", definitions.getReportFileName());
        assertTrue(definitions.getCommonDefinitions().isPrint());
        // showReport is not set in the file yet reads true, while print is taken from
        // print='true'.
        assertTrue(definitions.getCommonDefinitions().isShowReport());
        List<ParameterDefinition> parameters = definitions.getParametersDefinitions();
        // Parameters keep file order: index 0 is Name, 1 is Kind, 2 is Org.
        assertEquals(ParameterDefinition.TEXT, parameters.get(0).getParameterType());
        assertEquals("Все", parameters.get(0).getDefaultDefinition());
        ListParameterDefinition kind = (ListParameterDefinition) parameters.get(1);
        assertEquals(Arrays.asList("А", "Б"), kind.getValuesList());
        assertTrue(kind.isMultiplyValuesAllowed());
        TableFieldParameterDefinition org = (TableFieldParameterDefinition) parameters.get(2);
        // Table, field and sort keyword are joined with spaces so one assert checks all three
        // attributes.
        assertEquals("Org Name ASC", org.getTableName() + " " + org.getFieldName() + " " + org.getSortingKeyWord());
        assertFalse(org.isVisible());

        assertNotNull(ReportsGroup.findReportInList(components, "Документы\\Прочие\\Журнал"));
        // Skipping the "Прочие" level finds nothing: lookup does not search deeper groups for a
        // bare title.
        assertNull(ReportsGroup.findReportInList(components, "Документы\\Журнал"));
        assertNull(ReportsGroup.findReportInList(components, "Документы"), "a group is no report");

        // A path to a file that does not exist yields an empty list rather than an exception, and
        // replaces the list the builder held.
        Properties none = new Properties();
        none.setProperty("ReportsDesc", dir.resolve("none.xml").toString());
        MainReportsBuilder.initReportComponents(none);
        assertTrue(MainReportsBuilder.getReportComponents().isEmpty());
    }

    @Test
    void reportRunsWithItsDefaultsUnlessCancelled() throws Exception {
        Report report = ReportsGroup.findReportInList(components, "Документы\\За период");
        RecordingManager cancel = new RecordingManager(false);
        report.setParametersManager(cancel);
        // The cancelling manager is asked exactly once, with the report title, and nothing further
        // happens.
        report.execute(acc);
        assertEquals(Arrays.asList("За период"), cancel.asked, "cancelled: the engine is not reached");

        // Blank values come as arrays: Name's default "Все" gives a one-element array; Kind has no
        // default, so its value is null.
        List<ReportParameter> blank = report.getBlankParameters();
        assertArrayEquals(new Object[] { "Все" }, blank.get(0).getValue());
        assertNull(blank.get(1).getValue());

        report.setParametersManager(new RecordingManager(true));
        // With parameters confirmed, the run goes on to the engine and fails; the message must
        // name the report so the user can tell which one.
        Exception e = assertThrows(Exception.class, () -> report.execute(acc));
        assertTrue(e.getMessage().contains("За период"), e.getMessage());

        Report other = ReportsGroup.findReportInList(components, "Сводка");
        // No manager is set on "Сводка"; the unknown engine name alone makes execute fail, with
        // the name appended to the message.
        e = assertThrows(Exception.class, () -> other.execute(acc));
        assertEquals("Неизвестный тип механизма отчетов: Other", e.getMessage());
    }

    @Test
    void groupAsksOnceForItsOwnReportsAndPassesTheManagerOn() throws Exception {
        ReportsGroup group = (ReportsGroup) components.get(0);
        assertTrue(group.hasGuiParameters());
        // One inner list per report directly in the group: "За период" with its 3 parameters.
        // "Журнал" belongs to the nested group, so the count is 1, not 2.
        List blank = group.getBlankParameters();
        assertEquals(1, blank.size(), "the nested group's report is not run with the group");
        assertEquals(3, ((List) blank.get(0)).size());

        RecordingManager manager = new RecordingManager(false);
        // The manager set on the group also reaches the nested group's reports, as the second
        // recorded title shows.
        group.setParametersManager(manager);
        group.execute(acc);
        ReportsGroup.findReportInList(components, "Документы\\Прочие\\Журнал").execute(acc);
        // The group asks once under its own title rather than once per report; "Журнал", run on
        // its own, asks under its title through the same manager.
        assertEquals(Arrays.asList("Документы", "Журнал"), manager.asked);
    }

    @Test
    void menuItemTellsTheUserWhenTheReportCannotBeBuilt() throws Exception {
        JMenu menu = new JMenu("Отчеты");
        // Only the first group is added, so the menu's item 0 is "Документы".
        components.get(0).addToMenu(menu, acc);
        JMenuItem item = ((JMenu) menu.getItem(0)).getItem(2);
        // doClick is queued on the event thread instead of awaited, because the error box it opens
        // is modal and would block the caller until closed.
        SwingUtilities.invokeLater(item::doClick);
        MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
        assertTrue(text(box).contains("недоступен"), text(box));
        click(box, "OK");
        // Waiting until the box is disposed keeps it from lingering into the next test.
        waitFor(() -> !box.isDisplayable(), "box closed");
    }
}
