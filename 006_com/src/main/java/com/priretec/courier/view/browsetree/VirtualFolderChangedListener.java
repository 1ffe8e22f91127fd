/*
 * Starts a background document recount for one browse tree node when its folder's content changes.
 * Nothing runs while counts are switched off in the session.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.ui.SwingWorkerExecutor;

import javax.swing.tree.DefaultTreeModel;

public class VirtualFolderChangedListener implements FolderChangeListener {
	private final BrowseTreeNode node;
	private final DefaultTreeModel model;

	public VirtualFolderChangedListener(DefaultTreeModel model, BrowseTreeNode node) {
		this.model = model;
		this.node = node;
	}

	@Override
	public void folderContentChanged(FolderChangeEvent evt) {
		// Events flagged as adjusting and events whose source is another folder are ignored.
		if (! evt.isAdjusting() && node.getFolder().equals(evt.getSource()) && Session.getSession().isShowDocCount()) {
			SwingWorkerExecutor.execute(new DocCounterLoadWorker(model, node));
		}
	}

	public BrowseTreeNode getNode() {
		return node;
	}
}
