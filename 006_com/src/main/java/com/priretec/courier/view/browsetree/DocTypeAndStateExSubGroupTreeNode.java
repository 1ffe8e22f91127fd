/*
 * Tree node for one configured sub-folder. It lists documents through type, state and field-value
 * criteria, shows the sub-folder's name with its document count, and reloads that count when a
 * document in its folder changes.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.model.config.SubFolder;
import com.priretec.ui.SwingWorkerExecutor;

import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class DocTypeAndStateExSubGroupTreeNode extends FolderTreeNode
        implements ICommonSubGroupTreeNode, DocChangeListener {

    private SubFolder virtualFolder;

    private DefaultTreeModel model;

    public DocTypeAndStateExSubGroupTreeNode(TreeNode parent, Folder folder) {
        super(parent, folder);
    }

    @Override
    public void init(DefaultTreeModel treeModel, SubFolder subFolder) {
        this.virtualFolder = subFolder;
        this.model = treeModel;
    }

    /**
     * The document list of the sub-folder is its own selection.
     */
    @Override
    public FolderSelectCriteria getSelectCriteria() throws SQLException {
        return getSelectCriteriaWithNested();
    }

    public FolderSelectCriteria getSelectCriteriaWithNested() throws SQLException {
        return new DocTypeAndStateExSubGroupSelectCriteria(getFolder(), virtualFolder.getSubFolderConfig(),
            virtualFolder.getDocField(), virtualFolder.getDocFieldValue());
    }

    @Override
    public String toString() {
        // The shared buffer is cleared first. A sub-folder named Sent with 3 documents renders as
        // Sent (3), a zero count shows the bare name, and a null name renders empty.
        sbName.setLength(0);
        sbName.append(virtualFolder.getName() != null ? virtualFolder.getName() : "");
        if (docCount > 0) {
            sbName.append(" (");
            sbName.append(docCount);
            sbName.append(')');
        }
        return sbName.toString();
    }

    public ImageIcon getImage() {
        // An icon value a.png loads folder/a.png through the session.
        return Session.getImageIcon("folder/" + virtualFolder.getIcon());
    }

    public void docChanged(DocChangeEvent event) {
        // Ignores the event when counts are hidden, when isExactlyAssignedFrom(2) fails, or when
        // the document belongs to another folder. Otherwise it recounts in the background.
        if (!Session.getSession().isShowDocCount()) {
            return;
        }
        if (!event.isExactlyAssignedFrom(2)) {
            return;
        }
        if (!getFolder().equals(((Doc) event.getSource()).getFolder())) {
            return;
        }
        SwingWorkerExecutor.execute(new DocCounterLoadWorker(model, this));
    }

    @Override
    public void docContentChanged(DocChangeEvent docChangeEvent) {
        // Content changes and state changes both end in docChanged, so either one can trigger a
        // recount.
        docStateChanged(docChangeEvent);
    }

    @Override
    public void docStateChanged(DocChangeEvent docChangeEvent) {
        docChanged(docChangeEvent);
    }
}
