/*
 * Drives the report parameter dialogs through Swing with the SwingDriver helpers: a report chosen
 * from a menu read from reports.xml, CourierParametersManager.prepareParameters called directly,
 * and GroupParametersDlg for a group of reports. Each access() call makes a new main frame on the
 * event thread, whose content pane becomes the dialogs' parent, and closeFrame disposes it after
 * each test. A call that opens a dialog is posted with invokeLater; the test thread then finds the
 * dialog with waitDialog, fills it and waits for the posted call to store its result.
 */
package com.priretec.courier.report;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.proc.report.ReportServiceImpl;
import com.priretec.courier.report.choicepanels.TabPaneCreator;
import com.priretec.report.Report;
import com.priretec.report.ReportParameter;
import com.priretec.report.ReportsGroup;
import com.priretec.report.builder.ReportBuilder;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.xml.DOMTools;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parameters of a report, or of a whole group, are asked in a dialog before it is built. */
class ReportParametersTest {
    /**
     * A text parameter Name (type 0) and a choice Kind (type 3) with the values А and Б;
     * print='true' lets the test see the print box clear it.
     */
    private static final String PERIOD = "<report title='За период' fileName='Reports/period.rpt' print='true'>"
            + "<parameter name='Name' label='Название' type='0'/>"
            + "<parameter name='Kind' label='Вид' type='3'><value>А</value><value>Б</value></parameter>"
            + "</report>";
    /**
     * Shares Name with PERIOD, which makes Name a common parameter of a group holding both
     * reports; Code belongs to this report alone.
     */
    private static final String CODES = "<report title='Коды' fileName='Reports/codes.rpt'>"
            + "<parameter name='Name' label='Название' type='0'/>"
            + "<parameter name='Code' label='Код' type='0'/>"
            + "</report>";

    @TempDir
    Path dir;

    private JFrame frame;

    /**
     * The frame is kept in the field for closeFrame, and the state holder is a new empty
     * Properties on each call.
     */
    private IActionAccess access() throws Exception {
        frame = onEdt(() -> new JFrame("main"));
        Component parent = frame.getContentPane();
        Properties state = new Properties();
        return new IActionAccess() {
            public Component getParentComponent() {
                return parent;
            }

            public Properties getStateHolder() {
                return state;
            }
        };
    }

    @AfterEach
    void closeFrame() throws Exception {
        if (frame != null) {
            onEdt(() -> frame.dispose());
        }
    }

    /**
     * Builds a Report from an XML string with the same ReportBuilder that reads report
     * descriptions.
     */
    private static Report report(String xml) throws Exception {
        return new ReportBuilder().create(DOMTools.readXMLElementFromString(xml));
    }

    /**
     * Waits until some open dialog is a ParametersRequest and casts it.
     */
    private static ParametersRequest waitRequest() throws Exception {
        return (ParametersRequest) waitDialog(d -> d instanceof ParametersRequest, "parameters dialog");
    }

    @Test
    void reportChosenInTheMenuAsksItsParametersThenGoesToTheEngine() throws Exception {
        Path file = dir.resolve("reports.xml");
        // The reports file holds one report, so the menu gets one item, read back as item 0.
        Files.write(file, ("<reports>" + PERIOD + "</reports>").getBytes(StandardCharsets.UTF_8));
        Properties prop = new Properties();
        prop.setProperty("ReportsDesc", file.toString());
        IActionAccess acc = access();
        JMenu menu = new JMenu("Отчеты");
        new ReportServiceImpl().initMenuReportSystem(prop, menu, acc);

        // Posted rather than run through onEdt, so the test thread stays free to find the dialog
        // the click opens.
        SwingUtilities.invokeLater(menu.getItem(0)::doClick);
        ParametersRequest dlg = waitRequest();
        assertEquals("За период", dlg.getTitle());
        // Next stays disabled while the text parameter is empty, so a value is typed before moving
        // on to the choice page.
        assertFalse(onEdt(() -> button(dlg, "Далее >").isEnabled()), "the name is still empty");
        type(findAll(dlg, JTextField.class).get(0), "Январь");
        click(dlg, "Далее >");
        onEdt(() -> findAll(dlg, JComboBox.class).get(0).setSelectedItem("Б"));
        click(dlg, "Готово");

        // After Done the report goes on to be built, and the test expects a message box whose text
        // contains недоступен, closed with OK.
        MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
        assertTrue(text(box).contains("недоступен"), text(box));
        click(box, "OK");

        // A ReportsDesc naming a file that does not exist gives no reports, and the menu is then
        // disabled.
        Properties none = new Properties();
        none.setProperty("ReportsDesc", dir.resolve("none.xml").toString());
        JMenu empty = new JMenu("Отчеты");
        new ReportServiceImpl().initMenuReportSystem(none, empty, acc);
        assertFalse(empty.isEnabled(), "no reports: the menu is disabled");
    }

    @Test
    void enteredValuesFillTheParametersAndCancelGivesNone() throws Exception {
        Report report = report(PERIOD);
        IActionAccess acc = access();
        CourierParametersManager manager = new CourierParametersManager();
        // The marker text tells a call still running apart from a null result, which Cancel gives.
        AtomicReference<Object> result = new AtomicReference<>("none yet");

        SwingUtilities.invokeLater(() -> {
            try {
                // Exceptions are stored too, so waitFor still ends when the call fails.
                result.set(manager.prepareParameters(acc, report));
            } catch (Exception e) {
                result.set(e);
            }
        });
        ParametersRequest dlg = waitRequest();
        type(findAll(dlg, JTextField.class).get(0), "Январь");
        click(dlg, "Далее >");
        onEdt(() -> findAll(dlg, JComboBox.class).get(0).setSelectedItem("Б"));
        // PERIOD starts with print on, so this click clears the print box.
        click(dlg, "Отправлять на печать");
        click(dlg, "Готово");
        waitFor(() -> !"none yet".equals(result.get()), "dialog answered");

        // The result is a list of ReportParameter in XML order; Name holds the one typed value,
        // and the choice's value array is expected as null followed by the chosen item.
        List parameters = (List) result.get();
        assertEquals("Name", ((ReportParameter) parameters.get(0)).getName());
        assertArrayEquals(new Object[] { "Январь" }, ((ReportParameter) parameters.get(0)).getValue());
        assertArrayEquals(new Object[] { null, "Б" }, ((ReportParameter) parameters.get(1)).getValue());
        assertFalse(report.isPrint(), "the print box was cleared");
        assertTrue(report.isShow());

        // The marker is set again before the second call, otherwise the old list would end the
        // wait at once.
        result.set("none yet");
        SwingUtilities.invokeLater(() -> {
            try {
                result.set(manager.prepareParameters(acc, report));
            } catch (Exception e) {
                result.set(e);
            }
        });
        // Cancel makes prepareParameters return null rather than an empty list.
        click(waitRequest(), "Отмена");
        waitFor(() -> !"none yet".equals(result.get()), "dialog answered");
        assertNull(result.get());
    }

    @Test
    void groupAsksCommonParametersOnceAndGivesThemToEveryReport() throws Exception {
        ReportsGroup group = new ReportsGroup("Документы");
        group.getChildComponents().add(report(PERIOD));
        group.getChildComponents().add(report(CODES));
        access();
        // Built on the event thread with the frame that access() stored in the field.
        GroupParametersDlg dlg = onEdt(() -> new GroupParametersDlg(frame, group));
        List<TabPaneCreator> tabs = findAll(dlg, TabPaneCreator.class);
        // The first TabPaneCreator sits in the main tabbed pane: tab 0 holds the common
        // parameters, then one tab per report in group order, three in all.
        javax.swing.JTabbedPane main = (javax.swing.JTabbedPane) tabs.get(0).getParent();
        assertEquals("Общие параметры", main.getTitleAt(0));
        assertEquals("За период", main.getTitleAt(1));
        assertEquals("Коды", main.getTitleAt(2));
        assertEquals(3, tabs.size());

        // tabs.get(2) is the Коды tab, whose first field is Code, because Name appears only on the
        // common tab.
        type(findAll(tabs.get(0), JTextField.class).get(0), "Январь");
        type(findAll(tabs.get(2), JTextField.class).get(0), "42");
        // getBlankParameters gives one parameter list per report in group order;
        // updateParametersValues copies the common value into each list and the report's own
        // values into its list.
        List lists = group.getBlankParameters();
        onEdt(() -> dlg.updateParametersValues(lists));
        List period = (List) lists.get(0);
        List codes = (List) lists.get(1);
        assertArrayEquals(new Object[] { "Январь" }, ((ReportParameter) period.get(0)).getValue());
        assertArrayEquals(new Object[] { "Январь" }, ((ReportParameter) codes.get(0)).getValue());
        assertArrayEquals(new Object[] { "42" }, ((ReportParameter) codes.get(1)).getValue());
        onEdt(() -> dlg.dispose());
    }

    @Test
    void backOnACommonTabOfHiddenParametersKeepsTheDialogWorking() throws Exception {
        // A hidden parameter in both reports becomes common, yet it shows no page.
        String org = "<parameter name='Org' label='Организация' type='0' visible='false'/>";
        ReportsGroup group = new ReportsGroup("Документы");
        group.getChildComponents().add(report("<report title='А' fileName='Reports/a.rpt'>" + org
                + "<parameter name='Name' label='Название' type='0'/></report>"));
        group.getChildComponents().add(report("<report title='Б' fileName='Reports/b.rpt'>" + org
                + "<parameter name='Code' label='Код' type='0'/></report>"));
        access();
        GroupParametersDlg dlg = onEdt(() -> new GroupParametersDlg(frame, group));
        TabPaneCreator common = onEdt(() -> findAll(dlg, TabPaneCreator.class).get(0));
        // The common pane has no tabs at all.
        assertEquals(0, onEdt(() -> common.getTabCount()), "the common parameter is hidden");

        // Back on a pane with no tabs must not fail, and the pane still reports itself done.
        onEdt(() -> dlg.back());
        assertTrue(onEdt(() -> common.isTabDone()));
        onEdt(() -> dlg.dispose());
    }
}
