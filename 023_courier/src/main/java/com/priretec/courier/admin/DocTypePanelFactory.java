/*
 * Supplies the document type admin tab: a fixed title and help id, no icon, and a lazily built
 * panel cached for reuse across getPanel calls. The panel creates its DocTypeListView on first
 * need and delegates actions and state saving to it.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.LazyPanel;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class DocTypePanelFactory implements AdminPanelFactory {
	private DocTypeListPanel docTypeListPanel;

	public Icon getIcon() {
		return null;
	}

	public Component getPanel(IChangeComponent mainPanel) throws Exception {
		// Created once and then reused, so the tab keeps its view and loaded list between
		// requests.
		if(docTypeListPanel == null) {
			docTypeListPanel = new DocTypeListPanel();
		}
		return docTypeListPanel;
	}

	public String getTitle() {
		return "Типы документов";
	}

	public String getTooltip() {
		return getTitle();
	}

	public String getHelpID() {
		return "Topic_78";
	}

	public void loadData() throws Exception {
	}

	public void registerPropertyChangeListener(Component component) {
	}

	class DocTypeListPanel extends LazyPanel implements IStateable, IReactionContent{
		private static final long serialVersionUID = -5197941034409070716L;
		private DocTypeListView typeListView;

		@Override
		protected void lazyConstructor() {
			setLayout(new BorderLayout());
			final DocTypeListView docTypeListView = getDocTypeListView();
			add(docTypeListView, BorderLayout.CENTER);
			// Loading the full type list is deferred to a later event-dispatch turn, after the
			// view has been added to the panel.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					docTypeListView.setList(Session.getCoreManager().getDocTypeManager().getFullTypeList());
				}});
		}

		private DocTypeListView getDocTypeListView() {
			// Any of the delegating methods can trigger creation, so state may be restored before
			// lazyConstructor runs. The same view is then reused there.
			if(typeListView == null) {
				try {
					DBMS dbms = Session.getCoreManager().getDBMS();
					typeListView = new DocTypeListView(dbms);
				} catch (Exception e) {
					// Wrapped because the callers' signatures declare no checked exceptions.
					throw new RuntimeException(e);
				}
			}
			return typeListView;
		}

		public ActionList getActionList() {
			return getDocTypeListView().getActionList();
		}
		
		public void restoreState(Properties props, String key) {
			getDocTypeListView().restoreState(props, key);
		}
		
		public void saveState(Properties props, String key) {
			getDocTypeListView().saveState(props, key);
		}
	}
}
