package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.search.SearchFrame;
import com.priretec.courier.search.SearchHandler;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.ui.table.TableSorter;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The search window as the main window's Search menu opens it (AC-20, AC-21).
 */
class SearchJobsTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
        frame = CourierTestHome.start();
    }

    static SearchFrame openSearch() throws Exception {
        SwingUtilities.invokeLater(() -> new SearchHandler(frame).execute());
        waitFor(() -> searchFrame() != null, "search window");
        return searchFrame();
    }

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
        DocInfoTable table = onEdt(() -> findAll(sf, DocInfoTable.class).get(0));
        DocumentJobsTest.waitShowing(() -> onEdt(() -> table.getRowCount() > 0), "search results");
        return onEdt(() -> {
            List<Integer> ids = new ArrayList<>();
            for (Object d : ((DocInfoTableModel) ((TableSorter) table.getModel()).getOwner()).getData()) {
                ids.add(((Doc) d).getDBID());
            }
            return ids;
        });
    }

    @Test
    void simpleSearchFindsDocumentByItsText() throws Exception {
        int id = DocumentJobsTest.newLetter("Искомое письмо 4711");
        SearchFrame sf = openSearch();
        type(onEdt(() -> findAll(sf, JTextField.class).get(0)), "4711");
        click(sf, "Найти");
        assertEquals(List.of(id), results(sf));
    }
}
