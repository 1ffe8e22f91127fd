/*
 * Returns its fixed component id and otherwise answers every query with null. The constructor
 * ignores the given list view, and the class keeps no state. Each listener method and fire method
 * does nothing, so a listener added here is never called.
 */
package ru.priretec.courier.oapi.view.impl;

import java.awt.Component;
import java.util.Properties;
import java.util.Set;

import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.Folder;
import ru.priretec.courier.oapi.action.OAPIAction;
import ru.priretec.courier.oapi.action.OAPIActionList;
import ru.priretec.courier.oapi.action.OAPIMultiAction;
import ru.priretec.courier.oapi.impl.InternalErrorException;
import ru.priretec.courier.oapi.view.LinkListView;
import ru.priretec.courier.oapi.view.event.DocSelectionListener;
import ru.priretec.courier.oapi.view.event.DocumentSelectionListener;
import ru.priretec.courier.oapi.view.event.FolderSelectionListener;

public class LinkListViewImpl implements LinkListView {

	public LinkListViewImpl(com.priretec.courier.view.docview.link.LinkListView linkListView) {
	}

	@Override
	public String getComponentId() {
		// The only real data: the id constant of the UI LinkListView class.
		return com.priretec.courier.view.docview.link.LinkListView.LINK_LIST_VIEW_ID;
	}

	@Override
	public OAPIAction getPrintAction() {
		return null;
	}

	public Component getParentComponent() {
		return null;
	}

	public Properties getStateHolder() {
		return null;
	}

	@Override
	public Folder getCurrentFolder() throws InternalErrorException {
		return null;
	}

	@Override
	public Set<Document> getSelectedDocs() throws InternalErrorException {
		// Callers get null here, whereas AbstractServiceManager.getSelectedDocs always returns a
		// set.
		return null;
	}

	@Override
	public void addFolderSelectionListener(FolderSelectionListener l) {
	}

	@Override
	public void removeFolderSelectionListener(FolderSelectionListener l) {
	}

	@Override
	public void fireFolderSelectionChanged()  throws InternalErrorException {
	}

	/**
	 * The listener is discarded, and fireDocSelectionChanged below notifies nobody.
	 */
	@Override
	public void addDocSelectionListener(DocSelectionListener l) {
	}

	@Override
	public void removeDocSelectionListener(DocSelectionListener l) {
	}

	@Override
	public void addDocumentSelectionListener(DocumentSelectionListener l) {
	}

	@Override
	public void removeDocumentSelectionListener(DocumentSelectionListener l) {
	}

	@Override
	public void fireDocSelectionChanged() throws InternalErrorException {
	}

	/**
	 * Every action lookup returns null, whatever the id.
	 */
	@Override
	public OAPIAction getAction(String id) {
		return null;
	}

	@Override
	public OAPIMultiAction getMultiAction(String id) {
		return null;
	}

	@Override
	public OAPIActionList getActionList(String id) {
		return null;
	}
}
