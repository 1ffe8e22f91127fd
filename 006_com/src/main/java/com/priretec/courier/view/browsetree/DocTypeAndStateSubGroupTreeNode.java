/*
 * Shows one configured sub-group of a folder in the browse tree and recounts its documents in the
 * background when a document in that folder changes. The label, icon and selection criteria come
 * from the SubFolder passed to init, and the recount needs the tree model passed there too. So
 * init must run before toString, getImage, getSelectCriteria or docChanged. Content and state
 * changes both end in docChanged.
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

public class DocTypeAndStateSubGroupTreeNode extends FolderTreeNode implements ICommonSubGroupTreeNode, DocChangeListener {
	private SubFolder virtualFolder;
	private DefaultTreeModel model;

	public DocTypeAndStateSubGroupTreeNode(TreeNode parent_, Folder node) {
		super(parent_, node);
	}

	@Override
	public void init(DefaultTreeModel treeModel, SubFolder subFolder) {
		virtualFolder = subFolder;
		model = treeModel;
	}

	/**
	 * The document list of the sub-folder is its own selection.
	 */
	@Override
	public FolderSelectCriteria getSelectCriteria() throws SQLException {
		return getSelectCriteriaWithNested();
	}

	@Override
	public FolderSelectCriteria getSelectCriteriaWithNested() throws SQLException {
		// The selection is built from this node's folder plus the sub-folder's configuration, so
		// nested and plain selection give the same documents.
		return new DocTypeAndStateSubGroupSelectCriteria(getFolder(), virtualFolder.getSubFolderConfig());
	}

	@Override
	public String toString() {
		// sbName is a shared buffer, so it is cleared first; otherwise each call would append to
		// the previous label.
		sbName.setLength(0);
		sbName.append(virtualFolder.getName() != null ? virtualFolder.getName() : "");
		// The count is shown only when positive: a name "Inbox" with 3 documents gives "Inbox
		// (3)", and with 0 gives just "Inbox". A null name gives an empty label.
		if (docCount > 0) {
			sbName.append(" (");
			sbName.append(docCount);
			sbName.append(')');
		}
		return sbName.toString();
	}

	@Override
	public ImageIcon getImage() {
		return Session.getImageIcon("folder/"+virtualFolder.getIcon());
	}

	// DocChangeListener
	public void docChanged(DocChangeEvent event) {
		// A recount starts only if the session shows counts, the event passes
		// isExactlyAssignedFrom(2), and the changed document belongs to this node's folder. The
		// cast needs the event source to be a Doc.
		if (Session.getSession().isShowDocCount() && event.isExactlyAssignedFrom(2) && getFolder().equals(((Doc ) event.getSource()).getFolder())) {
			SwingWorkerExecutor.execute(new DocCounterLoadWorker(model, this));
		}
	}

	public void docContentChanged(DocChangeEvent evt) {
		docStateChanged(evt);
	}

	public void docStateChanged(DocChangeEvent evt) {
		docChanged(evt);
	}
}
