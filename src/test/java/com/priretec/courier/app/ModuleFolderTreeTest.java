/*
 * Builds a BrowseTreeModel over a module organisation and a plain one. It checks that only the
 * module's Income folder gets virtual sub-group nodes, in the order Пакеты НБО then Документы
 * пакетов НБО. It reads baseline counts through each node's select criteria, then creates
 * documents, moves them in and out of Income, and waits for the packet node's label count to
 * follow. The declaration is counted only after a direct SQL change of its state, so the sub-group
 * selects by state as well as by type. The finally block restores the show-count flag, the current
 * organisation and the user, and deletes the documents made by their IDs.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.view.browsetree.BrowseTreeModel;
import com.priretec.courier.view.browsetree.BrowseTreeNode;
import com.priretec.courier.view.browsetree.DocTypeAndStateSubGroupTreeNode;
import com.priretec.courier.view.browsetree.FolderTreeNode;
import com.priretec.courier.view.browsetree.ModelRootSubGroupFolderTreeNode;
import com.priretec.util.MoveDocUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/**
 * The folder tree of a module organisation. The module's node factory (META-INF/services) gives the tax
 * module's Входящие the virtual sub-folders of Config/folderGroupConfig.xml, which select its documents by type and
 * state and count them again when a document arrives; the organisation of no module keeps plain folders.
 */
class ModuleFolderTreeTest {

    @Test
    void moduleIncomeFolderShowsSubFoldersByTypeAndState() throws Exception {
        CourierTestHome.start();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        LocalOrg own = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("ORG");
        LocalOrg before = Session.getSession().getCurrentOrg();
        // Saved because this is a global session flag that the test changes twice below.
        boolean showCount = Session.isShowDocCount();
        User admin = User.getCurrentUser();
        BrowseTreeModel model = new BrowseTreeModel();
        // Holds the IDs of documents saved here; the finally block deletes each one, so a failure
        // midway still removes them.
        List<Integer> made = new ArrayList<>();
        try {
            Session.setShowDocCount(false); // counts come only from the arrival of a document below
            Session.getSession().setCurrentOrg(mns);
            assertTrue(User.registerUser("mns", "mns".toCharArray())); // the module's user sees its folders
            // The order matters: index 0 is the module organisation and index 1 is the plain ORG,
            // which income(model, i) relies on.
            model.setLocalOrgs(List.of(mns, own));
            // The organisation of no module keeps a plain FolderTreeNode for its Income folder.
            assertEquals(FolderTreeNode.class, income(model, 1).getClass());
            BrowseTreeNode incomeNode = income(model, 0);
            assertTrue(incomeNode instanceof ModelRootSubGroupFolderTreeNode);
            List<String> names = new ArrayList<>();
            for (Object child : Collections.list(incomeNode.children())) {
                assertTrue(child instanceof DocTypeAndStateSubGroupTreeNode);
                names.add(child.toString());
            }
            assertEquals(List.of("Пакеты НБО", "Документы пакетов НБО"), names);
            BrowseTreeNode packets = (BrowseTreeNode) incomeNode.getChildAt(0);
            BrowseTreeNode docs = (BrowseTreeNode) incomeNode.getChildAt(1);
            // Baselines are read from the database rather than assumed to be zero, so seeded
            // documents do not break the +1 checks.
            int packetCount = packets.getSelectCriteria().getDocCount();
            int docCount = docs.getSelectCriteria().getDocCount();

            // Turned on only now, so the counts in the node labels come from the arrival events
            // that follow.
            Session.setShowDocCount(true);
            Doc packet = DocumentFactory.getInstance().createDocument("MNS_PACKET", true);
            DocumentFactory.getInstance().saveDocument(packet, false);
            made.add(packet.getDBID());
            assertTrue(MoveDocUtils.move2Folder(packet, "Income"));
            // The label is updated after the move rather than at once, so it is polled. For
            // example, with a baseline of 3 the label becomes "Пакеты НБО (4)".
            DocumentJobsTest.waitShowing(() -> packets.getDocCount() == packetCount + 1, "packet counted");
            assertEquals("Пакеты НБО (" + (packetCount + 1) + ")", packets.toString());

            Doc declaration = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
            DocumentFactory.getInstance().saveDocument(declaration, false);
            made.add(declaration.getDBID());
            assertTrue(MoveDocUtils.move2Folder(declaration, "Income"));
            // The matching type alone is not enough: the declaration in Income is not counted
            // until its state changes below.
            assertEquals(docCount, docs.getSelectCriteria().getDocCount());
            // Sets the state directly in the database, so only a fresh count through the select
            // criteria can see it.
            CourierTestHome.sql("UPDATE Doc SET State = 6000 WHERE ID = " + declaration.getDBID());
            assertEquals(docCount + 1, docs.getSelectCriteria().getDocCount());
            assertEquals(packetCount + 1, packets.getSelectCriteria().getDocCount());
            assertTrue(MoveDocUtils.move2Folder(packet, "Store")); // leaves the folder: counted again
            DocumentJobsTest.waitShowing(() -> packets.getDocCount() == packetCount, "packet gone");

            // The assertion checks that cleanup removes every FolderChangeListener the model
            // registered.
            model.cleanup();
            assertEquals(0, Session.getListenerManager().getListeners(model, FolderChangeListener.class).length);
        } finally {
            Session.setShowDocCount(showCount);
            Session.getSession().setCurrentOrg(before);
            // Undoes the registerUser call above by switching back to the user captured at the
            // start.
            CommonModuleJobsTest.setUser(admin);
            for (int id : made) {
                CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + id);
            }
        }
    }

    /** The tree node of the Входящие folder of the i-th organisation. */
    private static BrowseTreeNode income(BrowseTreeModel model, int i) throws Exception {
        // The root's children are the organisation nodes, in the order given to setLocalOrgs.
        TreeNode org = ((TreeNode) model.getRoot()).getChildAt(i);
        for (Object child : Collections.list(org.children())) {
            Folder folder = ((BrowseTreeNode) child).getFolder();
            if (folder.getType().getSystemName().equals("Income")) {
                return (BrowseTreeNode) child;
            }
        }
        // Returns null when the organisation has no Income folder; the callers then fail on the
        // getClass call or the instanceof check.
        return null;
    }
}
