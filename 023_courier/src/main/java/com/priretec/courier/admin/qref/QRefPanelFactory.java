/*
 * Builds a tabbed admin pane on its first request and returns the same pane on every later call.
 * The pane has a data-source list tab and a dictionary list tab. The dictionary tab is a lazily
 * built panel that creates its list view when first needed. It fills that view with the sorted
 * dictionary list from QuickReferens on a later event-queue turn. Saving state, restoring state
 * and the action list all go through that one view; the icon is null and the data and listener
 * hooks do nothing.
 */
package com.priretec.courier.admin.qref;

import com.priretec.courier.admin.AdminPanelFactory;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.LazyPanel;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Фабрика панели администратора подсистемы Справочники
 * 
 */
public class QRefPanelFactory implements AdminPanelFactory {
	/**
	 * Stays null until the first getPanel call; after that this single instance is returned, so
	 * the tabs are built once per factory.
	 */
	private ReactionTabbedPane qrefPane;

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public Component getPanel(IChangeComponent parent) throws Exception {
		// Only the first call uses its parent argument; later calls return the cached pane
		// whatever parent they pass.
		if (qrefPane == null) {
			qrefPane = new ReactionTabbedPane(parent);
			
			DataSourceListView dataSourceView = new DataSourceListView(); 
			qrefPane.addTab("Источники данных", dataSourceView);
			HelpManager.setHelpIDString(dataSourceView, "Topic_179_");
			
			Component dicListPanel = new DictionaryListPanel();
			qrefPane.addTab("Справочники", dicListPanel);
			HelpManager.setHelpIDString(dicListPanel, "Topic_101");
			
			qrefPane.registerChangeListener();
		}
		return qrefPane;
	}

	@Override
	public String getTitle() {
		return "Справочники";
	}

	@Override
	public String getTooltip() {
		return "Справочники";
	}

	@Override
	public String getHelpID() {
		return "Topic_98";
	}

	@Override
	public void loadData() throws Exception {
	}

	@Override
	public void registerPropertyChangeListener(Component propertyChangeSupport) {
	}
	
	class DictionaryListPanel extends LazyPanel implements IStateable, IReactionContent {
		private static final long serialVersionUID = 4580365531618354614L;
		private DictionaryListView dicListView;
		
		/**
		 * Every caller goes through this accessor, so restoreState, saveState or getActionList can
		 * run before lazyConstructor and still reach the same view that is later added. A
		 * constructor failure surfaces as an unchecked RuntimeException because these callers
		 * declare no checked exceptions.
		 */
		private DictionaryListView getDictionaryListView() {
			if (dicListView == null) {
				try {
					dicListView = new DictionaryListView();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
			return dicListView;
		}
		
		protected void lazyConstructor() {
			setLayout(new BorderLayout());

			DictionaryListView dictionaryListView = getDictionaryListView();
			add(dictionaryListView, BorderLayout.CENTER);
			// The view is added at once, but the list is filled only after the current event-queue
			// task finishes, so the panel can be laid out before the list is loaded.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dictionaryListView.setList(QuickReferens.getSortedDictionaryList());
				}
			});
		}
		
		public void restoreState(Properties prop, String part) {
			getDictionaryListView().restoreState(prop, part);
		}

		public void saveState(Properties prop, String part) {
			getDictionaryListView().saveState(prop, part);
		}

		@Override
		public ActionList getActionList() {
			return getDictionaryListView().getActionList();
		}
		
	}
}
