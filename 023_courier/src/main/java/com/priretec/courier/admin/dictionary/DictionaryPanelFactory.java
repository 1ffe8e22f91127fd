/*
 * Lazily builds a two-tab admin pane: a database list, and a list of dictionary tables from
 * DictRegistry. The table tab is a LazyPanel that creates its TableListView on demand and fills it
 * from the registry in a later event-queue task. State save/restore and the action list go to that
 * inner view and create it if needed, so they work even before lazyConstructor has run. loadData
 * has nothing to do, since both views read the registry themselves.
 */
package com.priretec.courier.admin.dictionary;

import com.priretec.courier.admin.AdminPanelFactory;
import com.priretec.dictionary.model.DictRegistry;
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

//    Фабрика панели администратора "Связанные справочники".
//    Панель создается при первом обращении.

public class DictionaryPanelFactory implements AdminPanelFactory {

	/**
	 * Built once by getPanel and then reused; null means the tabs have not been created.
	 */
	private ReactionTabbedPane dictPane;
	
    /**
     * Конструирует фабрику.
     */
    public DictionaryPanelFactory() {}
    
    @Override
	public Icon getIcon() {
		return null;
	}

    // Фабричный метод
    @Override
	public Component getPanel(IChangeComponent parent) throws Exception {
		if (dictPane == null) {
			dictPane = new ReactionTabbedPane(parent);
			
			
			// Its constructor reads the registry's database list right away, unlike the dictionary
			// tab below.
			DataBaseListView dbListView = new DataBaseListView();
            dictPane.addTab("Базы данных", dbListView);
            HelpManager.setHelpIDString(dbListView, "Topic_179");

            DictionaryListPanel dictionaryListPanel = new DictionaryListPanel();
            dictPane.addTab("Справочники", dictionaryListPanel);
            HelpManager.setHelpIDString(dictionaryListPanel, "Topic_181");
			
			dictPane.registerChangeListener();
		}
		return dictPane;
	}

	@Override
	public String getTitle() {
		return "Связанные справочники";
	}

	@Override
	public String getTooltip() {
		return "Связанные справочники";
	}

	@Override
	public String getHelpID() {
		return "Topic_178";
	}

	@Override
	public void registerPropertyChangeListener(
			Component propertyChangeSupport) {
		// не используется
	}

	/**
	 * Загружает данные.
	 */
	@Override
	public void loadData() throws Exception {
	}
	
	/**
	 * Tab whose table list view is filled only when LazyPanel calls lazyConstructor, while state
	 * and action calls may create the view earlier.
	 */
	class DictionaryListPanel extends LazyPanel implements IStateable, IReactionContent {

		private static final long serialVersionUID = 4580365531618354614L;

		private TableListView dicListView;
		
		private TableListView getDictionaryListView() {
			if (dicListView == null) {
				try {
					dicListView = new TableListView();
				} catch (Exception ex) {
					// Wrapped as unchecked because restoreState, saveState and getActionList
					// declare no checked exceptions.
					throw new RuntimeException(ex);
				}
			}
			return dicListView;
		}
		
		protected void lazyConstructor() {
			setLayout(new BorderLayout());
			final TableListView dictionaryListView = getDictionaryListView();
			add(dictionaryListView, BorderLayout.CENTER);
			// Filling is queued on the event thread, so lazyConstructor returns before the
			// registry's table list is read.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dictionaryListView.setList(DictRegistry.getInstance().getTableList());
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
