/*
 * Drives the tree-table document list inside the Swing main window started by the shared test
 * home. Letters are made and picked with the DocumentJobsTest helpers, and the list provider is
 * loaded from its service, wired to the main window and sent the folder that is selected. Setting
 * up the provider registers session listeners, so the test first snapshots the listeners of the
 * four listened types and afterwards removes only the ones added since then, along with the
 * provider's UI defaults. The other tests check the list's period filter against a document's
 * creation date, that the filter pane's saved state can be written, and that columns with one name
 * count once in a set.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.event.DocContentChangeListener;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.manager.ListenerManager;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.view.browsetree.BrowseTreeView;
import com.priretec.courier.view.docview.IDocTableDataProvider;
import com.priretec.courier.view.docview.ditable.column.DocTableColumn;
import com.priretec.courier.view.docview.treetable.DocTreeNode;
import com.priretec.courier.view.docview.treetable.DocTreeTable;
import com.priretec.courier.view.docview.treetable.DocTreeTableDataProvider;
import com.priretec.courier.view.docview.treetable.TreeTableFilterListPane;
import com.priretec.ui.table.IColumnInfo;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tree-table document list, as the storage view takes it from its service, shows a
 * letter linked to another one as a child row of that letter.
 */
class DocTreeTableTest {
    /**
     * Shared with DocumentJobsTest, whose helpers open folders and editors in this same window.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        // The DocumentJobsTest helpers read their own static frame, so it has to be set here
        // before newLetter or select runs from this class.
        DocumentJobsTest.frame = frame;
    }

    /**
     * The order matters: removeAdded reads the snapshot in before by index, and that snapshot is
     * built by walking this list in this order.
     */
    static final List<Class<? extends EventListener>> LISTENED = List.of(DocChangeListener.class,
            DocContentChangeListener.class, FolderChangeListener.class, FolderSelectionListener.class);

    /** Removes the session listeners added since the snapshot, and the provider's UI defaults. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void removeAdded(List<List<EventListener>> before, Object provider) {
        ListenerManager lm = Session.getListenerManager();
        for (int i = 0; i < LISTENED.size(); i++) {
            Class type = LISTENED.get(i);
            // Membership is tested with contains, so listeners present at the snapshot stay, and
            // every listener of these types added later is removed, whatever added it.
            for (EventListener l : lm.getListeners(type)) {
                if (!before.get(i).contains(l)) {
                    lm.remove(type, l);
                }
            }
        }
        // The provider is also removed as a property change listener of the session object, which
        // the loop over listener types does not cover.
        lm.remove(Session.getSession(), PropertyChangeListener.class, (PropertyChangeListener) provider);
        // Entries under these keys are cleared so they do not outlive the provider that was set up
        // in the test.
        for (String key : new String[] {"FolderView", "FilterListPane", "ComparatorListPane"}) {
            UIManager.getDefaults().remove(key);
        }
    }

    /** The documents of the child rows of the row that shows the document id. */
    static List<Integer> children(DocTreeTable table, int id) {
        List<Integer> result = new ArrayList<>();
        TreeModel model = table.getTree().getModel();
        Object root = model.getRoot();
        // Only one level below the root is searched. A top-level row whose document has the id
        // adds its direct children in model order. If no row matches, the result is empty; if two
        // rows match, the children of both are appended.
        for (int i = 0; i < model.getChildCount(root); i++) {
            DocTreeNode node = (DocTreeNode) model.getChild(root, i);
            if (node.getDoc().getDBID() == id) {
                for (int j = 0; j < model.getChildCount(node); j++) {
                    result.add(((DocTreeNode) model.getChild(node, j)).getDoc().getDBID());
                }
            }
        }
        return result;
    }

    @Test
    void linkedLetterIsAChildRowOfItsLetter() throws Exception {
        int a = DocumentJobsTest.newLetter("Дерево 9500: письмо");
        int b = DocumentJobsTest.newLetter("Дерево 9500: ответ");
        // Each letter is selected in «Подготовка» only to get its Doc object from the main
        // window's current document; a is selected last.
        DocumentJobsTest.select("Подготовка", b);
        Doc docB = onEdt(() -> frame.getCurrentDoc());
        DocumentJobsTest.select("Подготовка", a);
        Doc docA = onEdt(() -> frame.getCurrentDoc());
        // a is saved as owner and b as item of the link, so the tree table is expected to show b
        // as a child row of a.
        Link.saveLinkList(List.of(new Link(docA, docB, "LETTER", "ответ")).iterator());

        // The listener arrays are copied into lists before the provider exists, so that
        // removeAdded can tell the provider's registrations apart.
        List<List<EventListener>> before = new ArrayList<>();
        for (Class<? extends EventListener> type : LISTENED) {
            before.add(Arrays.asList(Session.getListenerManager().getListeners(type)));
        }
        // set up as the storage view sets up its provider; the main window is the action access
        IDocTableDataProvider provider = onEdt(() -> {
            // Takes the first service found; the assertion after the block fails with the class
            // name if that service is not the tree-table provider.
            IDocTableDataProvider p = ServiceLoader.load(IDocTableDataProvider.class).iterator().next();
            p.setDocActionAccess(frame);
            p.setPropertyChangeListener(evt -> { });
            p.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Called for its effect only; the returned component is dropped.
            p.getViewComponent();
            return p;
        });
        assertTrue(provider instanceof DocTreeTableDataProvider, provider.getClass().getName());
        try {
            BrowseTreeView tree = onEdt(() -> findAll(frame, BrowseTreeView.class).get(0));
            onEdt(() -> {
                TreePath folder = tree.getSelectionPath();
                // The event gives the tree's current selection as both the old and the new lead
                // path. The provider therefore loads the folder that is already selected in the
                // main window, which is «Подготовка» from select above.
                provider.valueChanged(new TreeSelectionEvent(tree, folder, true, null, folder));
            });
            DocTreeTable table = (DocTreeTable) provider.findFolderView();
            // The rows may appear later, so the test polls, reading the model on the event thread,
            // until row a has b as its only child.
            waitFor(() -> onEdt(() -> children(table, a)).equals(List.of(b)), "the answer under its letter");
        } finally {
            onEdt(() -> {
                // The provider is disposed before the listener cleanup, and both run on the event
                // thread.
                provider.dispose();
                removeAdded(before, provider);
            });
            // Only the link rows are deleted, directly through a prepared statement; the two
            // letters stay in the database.
            try (java.sql.Connection con = CourierTestHome.db();
                    java.sql.PreparedStatement st = con.prepareStatement("DELETE FROM Link WHERE OwnerDoc = ?")) {
                st.setInt(1, a);
                st.executeUpdate();
            }
        }
    }

    /**
     * The list's period (DateFilterRollback days back to a week ahead) passes a document created
     * today and leaves out one created before it.
     */
    @Test
    void periodLeavesOutOlderDocuments() throws Exception {
        int id = DocumentJobsTest.newLetter("Дерево 9501: период");
        DocumentJobsTest.select("Подготовка", id);
        Doc doc = onEdt(() -> frame.getCurrentDoc());
        IFilter period = onEdt(() -> new TreeTableFilterListPane(Session.getSession().getConfig()).getFilter());
        Date created = doc.getCreateDate();
        try {
            assertTrue(period.isShow(doc), "created today");
            // 200 days is 200*24*60*60*1000 = 17 280 000 000 ms, which is larger than an int can
            // hold; the 200L literal keeps the product a long.
            doc.setCreateDate(new Date(System.currentTimeMillis() - 200L * 24 * 60 * 60 * 1000));
            assertFalse(period.isShow(doc), "created 200 days ago");
        } finally {
            // The original create date is put back even when an assertion fails, because doc is
            // the object that the main window returned.
            doc.setCreateDate(created);
        }
    }

    /** The list's state, saved before any filter is chosen, is written out with the settings. */
    @Test
    void savedListStateIsWrittenOut() throws Exception {
        java.util.Properties props = new java.util.Properties();
        onEdt(() -> {
            TreeTableFilterListPane pane = new TreeTableFilterListPane(Session.getSession().getConfig());
            // The properties start empty, so the pane's state is saved without any filter having
            // been chosen.
            pane.restoreState(props, "Test.FilterListPane");
            pane.saveState(props, "Test.FilterListPane");
            return null;
        });
        // Properties.store throws if saveState put in a key or value that is not a String, so this
        // line is the check.
        props.store(new java.io.StringWriter(), null);
    }

    /** Columns are keyed by name: two of one name are one in the column set, also when one has no class set. */
    @Test
    void columnsOfOneNameAreOneInASet() {
        DocTableColumn typed = new DocTableColumn("Сумма", null, null, null);
        typed.setColumnClass(java.math.BigDecimal.class);
        // One column has BigDecimal set as its class and the other has none, yet the LinkedHashSet
        // keeps only the first, so the column class takes no part in equality.
        Set<IColumnInfo<Doc>> columns = new LinkedHashSet<>(List.of(typed, new DocTableColumn("Сумма", null, null, null)));
        assertEquals(1, columns.size());
    }
}
