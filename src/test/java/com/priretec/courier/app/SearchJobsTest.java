/*
 * Drives the search window end to end through its Swing controls: each test opens a new search
 * window against the shared main frame, types into fields, clicks buttons by their labels, and
 * compares document database ids read from the results table's model. The frame is set up once in
 * start, after DocumentJobsTest's own setup, and every test creates its letters through that
 * class. The helpers build on each other: addCondition switches to the advanced tab and fills the
 * add-condition dialog, advancedSearch confirms it and searches, and results waits until rows
 * appear. Saved condition lists live as files in the condition list's folder.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.search.search.AddConditionDlg;
import com.priretec.courier.search.search.AdvancedSearchPanel;
import com.priretec.courier.search.search.ConditionListView;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.tools.GetFilterFileDlg;
import com.priretec.courier.search.tools.GetNewFilterNameDlg;
import com.priretec.courier.search.SearchFrame;
import com.priretec.courier.search.SearchHandler;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.table.TableSorter;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The search window as the main window's Search menu opens it.
 */
class SearchJobsTest {
    /**
     * The main window every search is opened against; set once before any test runs.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        // DocumentJobsTest's setup runs before the main window is fetched, because the tests also
        // use its newLetter and waitShowing helpers.
        DocumentJobsTest.start();
        frame = CourierTestHome.start();
    }

    /** Opens a search window as the Search menu does; the test closes it. */
    static SearchFrame openSearch() throws Exception {
        // Disposes any search window left by an earlier test, so searchFrame, which takes the
        // first showing one, returns the new window rather than a stale one.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof SearchFrame) {
                onEdt(f::dispose);
            }
        }
        // The handler runs later on the event thread, so waitFor polls until the window is
        // showing.
        SwingUtilities.invokeLater(() -> new SearchHandler(frame).execute());
        waitFor(() -> searchFrame() != null, "search window");
        return searchFrame();
    }

    /**
     * Disposed frames can remain in getFrames but do not show, so only a showing SearchFrame
     * counts; null while none is up.
     */
    static SearchFrame searchFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof SearchFrame && f.isShowing()) {
                return (SearchFrame) f;
            }
        }
        return null;
    }

    /** The ids of the documents in the results tab, once the search has shown some. */
    static List<Integer> results(SearchFrame sf) throws Exception {
        // The first DocInfoTable in the window is taken as the results table.
        DocInfoTable table = onEdt(() -> findAll(sf, DocInfoTable.class).get(0));
        // Waits for at least one row, so this helper cannot report an empty result and only suits
        // searches expected to find something.
        DocumentJobsTest.waitShowing(() -> onEdt(() -> table.getRowCount() > 0), "search results");
        return onEdt(() -> {
            List<Integer> ids = new ArrayList<>();
            // The table's model is a TableSorter wrapping the DocInfoTableModel, so ids come in
            // the underlying model's order, not the sorted view's.
            for (Object d : ((DocInfoTableModel) ((TableSorter) table.getModel()).getOwner()).getData()) {
                ids.add(((Doc) d).getDBID());
            }
            return ids;
        });
    }

    @Test
    void simpleSearchFindsDocumentByItsText() throws Exception {
        int id = DocumentJobsTest.newLetter("Искомое письмо Щ4711");
        SearchFrame sf = openSearch();
        // The first text field of the window is the simple search field.
        type(onEdt(() -> findAll(sf, JTextField.class).get(0)), "Щ4711");
        click(sf, "Найти");
        assertEquals(List.of(id), results(sf));
    }

    @Test
    void secondSearchRepaintsTheRowsOfTheFirst() throws Exception {
        // Both subjects share the prefix Щ660, so the first search matches two rows and the later
        // Щ6602 search matches only one.
        int first = DocumentJobsTest.newLetter("Повторный поиск Щ6601");
        int second = DocumentJobsTest.newLetter("Повторный поиск Щ6602");
        SearchFrame sf = openSearch();
        JTextField text = onEdt(() -> findAll(sf, JTextField.class).get(0));
        type(text, "Щ660");
        click(sf, "Найти");
        assertEquals(Set.of(first, second), Set.copyOf(results(sf)));
        DocInfoTable table = onEdt(() -> findAll(sf, DocInfoTable.class).get(0));
        // Cell rectangle of row 1 while both rows are shown; that row disappears with the second
        // search and must be repainted away.
        Rectangle secondRow = onEdt(() -> table.getCellRect(1, 0, true));
        // what the table asks to repaint since its rows last changed
        Rectangle[] dirty = { new Rectangle() };
        // Kept so the finally block can put the original manager back for later tests.
        RepaintManager previous = onEdt(() -> RepaintManager.currentManager(table));
        // Every model change replaces the recorded rectangle with an empty one, so dirty ends up
        // holding only repaints requested after the last row change, accumulated by the
        // replacement manager for this table alone.
        onEdt(() -> {
            ((TableSorter) table.getModel()).getOwner().addTableModelListener(e -> dirty[0] = new Rectangle());
            RepaintManager.setCurrentManager(new RepaintManager() {
                @Override
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                    if (c == table) {
                        dirty[0].add(new Rectangle(x, y, w, h));
                    }
                    super.addDirtyRegion(c, x, y, w, h);
                }
            });
        });
        try {
            // Tab 0 is the simple search tab holding the text field.
            onEdt(() -> findAll(sf, JTabbedPane.class).get(0).setSelectedIndex(0));
            type(text, "Щ6602");
            click(sf, "Найти");
            // Repeats until the table shows exactly the second letter's id.
            waitFor(() -> List.of(second).equals(results(sf)), "the second search's rows");
            // Lets queued repaint requests reach the manager before the check.
            new Robot().waitForIdle();
            // the first search's second row, which the second search no longer has, is painted again
            assertTrue(onEdt(() -> dirty[0].contains(secondRow)), "repainted " + dirty[0] + ", not " + secondRow);
        } finally {
            onEdt(() -> RepaintManager.setCurrentManager(previous));
        }
    }

    @Test
    void simpleSearchRefusesPatternSymbols() throws Exception {
        SearchFrame sf = openSearch();
        type(onEdt(() -> findAll(sf, JTextField.class).get(0)), "50%");
        click(sf, "Найти");
        // The refusal is answered through an option pane whose returned text must name the
        // offending character.
        assertTrue(answerOptionPane("Недопустимый символ").contains("%"));
        // Read directly rather than through results, which would keep waiting for a row.
        assertEquals(0, onEdt(() -> findAll(sf, DocInfoTable.class).get(0).getRowCount()));
    }

    @Test
    void advancedConditionsFindAndTheirListIsSavedReopenedAndDeleted() throws Exception {
        int id = DocumentJobsTest.newLetter("Расширенный поиск Щ5522");
        SearchFrame sf = openSearch();
        // One condition on the LETTER type's field starting with Тема finds only the new letter.
        assertEquals(List.of(id), advancedSearch(sf, "LETTER", "Тема", "Щ5522"));
        ConditionListView conditions = onEdt(() -> findAll(sf, ConditionListView.class).get(0));

        // Tab 1 is the advanced tab, where the condition list and its Сохранить, Очистить and
        // Открыть buttons live.
        onEdt(() -> findAll(sf, JTabbedPane.class).get(0).setSelectedIndex(1));
        click(conditions, "Сохранить");
        Dialog name = waitDialog(d -> d instanceof GetNewFilterNameDlg, "list name dialog");
        type(onEdt(() -> findAll(name, JTextField.class).get(0)), "Тема 5522");
        click(name, "OK");
        // The typed name plus the .search suffix becomes the file name inside the list's folder.
        File saved = new File(conditions.getPath(), "Тема 5522.search");
        waitFor(saved::exists, "saved condition list");

        click(conditions, "Очистить");
        // Clearing needs confirmation in an option pane.
        answerOptionPane("очистить");
        waitFor(() -> onEdt(() -> conditions.getData().isEmpty()), "conditions cleared");

        // Reopening the saved file restores the single condition, whose first comparator holds the
        // typed value as its source.
        GetFilterFileDlg open = openList(conditions, saved);
        click(open, "OK");
        waitFor(() -> onEdt(() -> conditions.getData().size() == 1), "conditions reopened");
        assertEquals("Щ5522", onEdt(() -> String.valueOf(((SearchCondition) conditions.getData().get(0)).getComparatorList().get(0).getSource())));

        // The same open dialog deletes the file after a confirmation naming the list, and stays
        // open, so it is cancelled afterwards.
        GetFilterFileDlg delete = openList(conditions, saved);
        click(delete, "Удалить");
        answerOptionPane("Тема 5522");
        waitFor(() -> !saved.exists(), "condition list deleted");
        click(delete, "Отмена");
    }

    @Test
    void aListThatFailsToLoadKeepsTheNameOfTheCurrentList() throws Exception {
        SearchFrame sf = openSearch();
        onEdt(() -> findAll(sf, JTabbedPane.class).get(0).setSelectedIndex(1));
        ConditionListView conditions = onEdt(() -> findAll(sf, ConditionListView.class).get(0));
        // A .search file with non-XML content placed where the open dialog lists saved files.
        File broken = new File(conditions.getPath(), "Испорченный 5523.search");
        broken.getParentFile().mkdirs();
        Files.writeString(broken.toPath(), "не XML");
        // The current list name before the failing load, to compare after the error message is
        // closed.
        String name = onEdt(conditions::getFilterName);
        try {
            click(openList(conditions, broken), "OK");
            MsgBox error = (MsgBox) waitDialog(d -> d instanceof MsgBox, "load error");
            click(error, "OK");
            // else the next save offers the broken file's name and overwrites it with this list
            assertEquals(name, onEdt(conditions::getFilterName));
        } finally {
            // Removed even when an assertion fails, so the broken file does not show up in later
            // runs.
            broken.delete();
        }
    }

    @Test
    void conditionOfBlankTextIsRefused() throws Exception {
        SearchFrame sf = openSearch();
        // Three spaces count as a blank search string.
        Dialog add = addCondition(sf, "LETTER", "Тема", "   ");
        click(add, "OK");
        assertTrue(answerOptionPane("Ошибка сохранения условия").contains("Строка поиска пуста"));
        click(add, "Отмена");
        // After cancelling, nothing was added to the condition list.
        assertTrue(onEdt(() -> findAll(sf, ConditionListView.class).get(0).getData().isEmpty()));
    }

    /** Opens the saved lists with the list's Open action and selects the given file. */
    static GetFilterFileDlg openList(ConditionListView conditions, File file) throws Exception {
        click(conditions, "Открыть");
        GetFilterFileDlg dlg = (GetFilterFileDlg) waitDialog(d -> d instanceof GetFilterFileDlg, "saved lists dialog");
        JComboBox<?> files = onEdt(() -> findAll(dlg, JComboBox.class).get(0));
        // Selects the given File in the dialog's first combo box; the dialog is returned
        // unconfirmed so the caller picks OK or Удалить.
        onEdt(() -> files.setSelectedItem(file));
        return dlg;
    }

    /** One condition (the first field whose name starts with field) added in the advanced search over the documents of the type, Найти, the documents found. */
    static List<Integer> advancedSearch(SearchFrame sf, String type, String field, String value) throws Exception {
        Dialog add = addCondition(sf, type, field, value);
        ConditionListView conditions = onEdt(() -> findAll(sf, ConditionListView.class).get(0));
        click(add, "OK");
        // Assumes the list was empty before, so a size of one means the dialog's OK has added the
        // condition.
        waitFor(() -> onEdt(() -> conditions.getData().size() == 1), "condition in the list");
        click(sf, "Найти");
        return results(sf);
    }

    /** The add condition dialog over the documents of the type, with the field chosen and the value typed. */
    static Dialog addCondition(SearchFrame sf, String type, String field, String value) throws Exception {
        onEdt(() -> findAll(sf, JTabbedPane.class).get(0).setSelectedIndex(1));
        AdvancedSearchPanel adv = onEdt(() -> findAll(sf, AdvancedSearchPanel.class).get(0));
        JList<?> types = onEdt(() -> findAll(adv, JList.class).get(0));
        onEdt(() -> {
            for (int i = 0; i < types.getModel().getSize(); i++) {
                // Types are matched on their system name; with several matches the last one stays
                // selected, and no match leaves the selection as it was.
                if (type.equals(((DocType) types.getModel().getElementAt(i)).getSystemName())) {
                    types.setSelectedIndex(i);
                }
            }
        });
        ConditionListView conditions = onEdt(() -> findAll(adv, ConditionListView.class).get(0));
        click(conditions, "Добавить");
        Dialog add = waitDialog(d -> d instanceof AddConditionDlg, "add condition dialog");
        JComboBox<?> fields = onEdt(() -> findAll(add, JComboBox.class).get(0));
        onEdt(() -> {
            for (int i = 0; i < fields.getItemCount(); i++) {
                // Unlike the types, the first field whose text starts with field wins; the
                // assertion below fails if none matched.
                if (String.valueOf(fields.getItemAt(i)).startsWith(field)) {
                    fields.setSelectedIndex(i);
                    break;
                }
            }
        });
        assertTrue(onEdt(() -> String.valueOf(fields.getSelectedItem())).startsWith(field));
        // The value goes into the dialog's first text field; the dialog is left open for the
        // caller to confirm or cancel.
        type(onEdt(() -> findAll(add, JTextField.class).get(0)), value);
        return add;
    }
}
