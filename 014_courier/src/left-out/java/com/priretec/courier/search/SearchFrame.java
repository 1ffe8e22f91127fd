/*
 * Window with three tabs (simple search, advanced search, results) that takes the query from the
 * active search tab and runs it on the results tab. The selected tab index decides which panel
 * answers folder, action, print and search requests. setCurrentComponent rebuilds the toolbar and
 * document menu from the given panel's action lists. A tree selection or component change re-reads
 * the current folder's local organisation and, only when it differs, notifies organisation
 * listeners such as the grouping menu manager. Closing saves frame and grouping state, then
 * disposes only if FrameManager reports the edit frames of the results view closed.
 */
package com.priretec.courier.search;

import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.action.event.ComponentCreationRegistration;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.LocalOrgSelectionEvent;
import com.priretec.courier.app.event.LocalOrgSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.GroupingMenuManager;
import com.priretec.courier.search.search.AdvancedSearchPanel;
import com.priretec.courier.search.search.ISearchReactionContent;
import com.priretec.courier.search.search.ResultPanel;
import com.priretec.courier.search.search.SimpleSearchPanel;
import com.priretec.courier.search.tools.ISearchDocFilter;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.AdvancedMenu;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.StateableJFrame;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.event.ActionChangeListener;
import com.priretec.ui.tab.ReactionTabbedPane;
import com.priretec.ui.xmlmenu.main.DefaultActionChangeListener;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;

/**
 * Фрейм поиска документов
 */
public class SearchFrame extends StateableJFrame implements ISearchFrame
{
	private static final long serialVersionUID = 7986583843630637762L;

	/**
	 * Key under which SearchHandler restores this frame's saved state.
	 */
	public static String SEARCH_FRAME_ID = "SearchFrame";

	private static String EXIT_ACTION = "ExitAction";

	private static String GROUPING_MENU = "SearchFrameGroupingMenu";

	private static String DOC_MENU = "SearchFrameDocMenu";

	private static String FRAME_MENU_BAR = "SearchFrameMenuBar";

	/**
	 * The three place constants must match the addTab order in createTabbedPane; every switch on
	 * the selected index relies on it.
	 */
	private static final int SIMPLE_PLACE = 0;

	private static final int ADVANCED_PLACE = 1;

	private static final int RESULTS_PLACE = 2;

	ReactionTabbedPane tabPane;

	private SimpleSearchPanel simplePane;

	private AdvancedSearchPanel advancedPane;

	ResultPanel resultsPane;

	/**
	 * Organisations available to the current user, or an empty list if loading failed; shared by
	 * both search panels and grouping state restore.
	 */
	private List<LocalOrg> orgs;

	private Action closeAction;

	private IconToolBar toolBar;

	/**
	 * Refilled on each setCurrentComponent; located or created by checkActions(JMenuBar).
	 */
	JMenu docMenu;

	/**
	 * Disabled while the results tab is selected.
	 */
	JMenu groupMenu;

	private GroupingMenuManager groupingMenuManager;

	private MenuComponentsHolder menuComponentsHolder;

	private DefaultActionChangeListener actionChangeListener;

	private IPacketActionAccess acc;

	/**
	 * Last organisation announced to listeners; null until a folder has been seen.
	 */
	private LocalOrg currentOrg;

	/**
	 * Components are built before pack so the packed size covers menus, toolbar and tabs. With
	 * DO_NOTHING_ON_CLOSE a close request neither hides nor disposes the frame by itself; disposal
	 * happens in closeWindow.
	 */
	public SearchFrame(IPacketActionAccess acc, String helpID, HelpBroker HB) {
		super("Поиск", helpID, HB);
		setIconImage(Session.getImageIcon("searching.gif").getImage());
		this.acc = acc;
		initComponents();
		pack();
		ComponentCreationRegistration.fireComponentCreated(this);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	@Override
	public void setCurrentComponent(final Component comp) {
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {
				setCurrentOrg();
				toolBar.removeAll();
				toolBar.repaint();
				docMenu.removeAll();
				if (comp instanceof ISearchReactionContent) {
					ActionList toolbarAList = ((ISearchReactionContent)comp).getToolbarActionList();
					toolbarAList.addToToolBar(toolBar);
					toolBar.addSeparator();
					ActionList menuAList = ((ISearchReactionContent)comp).getActionList();
					menuAList.addToMenu(docMenu);
					docMenu.addSeparator();
				}

				docMenu.add(closeAction);
				toolBar.add(closeAction);
			}
		});
	}

	/**
	 * Compares the cached organisation's id with the current folder's organisation id and only on
	 * a difference loads it and fires a LocalOrgSelectionEvent to listeners registered for this
	 * frame. With no folder (results tab) nothing changes; if loading throws SQLException the
	 * error is shown and the cached organisation is kept.
	 */
	private void setCurrentOrg() {
		Folder currentFolder = getCurrentFolder();

		if (currentFolder != null) {
			try {
				if (currentOrg == null || (currentOrg.getDBID() != currentFolder.getLocalOrgId())) {
					LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrg(currentFolder.getLocalOrgId());
					currentOrg = localOrg;
					LocalOrgSelectionListener[] listeners = (LocalOrgSelectionListener[])Session.getListenerManager().getListeners(this,
							LocalOrgSelectionListener.class);
					LocalOrgSelectionEvent evt = new LocalOrgSelectionEvent(this, currentOrg);
					for (LocalOrgSelectionListener listener: listeners) {
						listener.localOrgSelectionChanged(evt);
					}
				}
			}
			catch (SQLException ex) {
				Msg.error(ex.toString(), ex);
			}
		}

	}

	/**
	 * Re-evaluates group menu enablement on every tab change.
	 */
	final class TabChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent evt) {
			checkActions();
		}
	}

	/**
	 * Deferred so it reads the selected index after the tab switch has completed.
	 */
	public void checkActions() {
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {
				groupMenu.setEnabled(tabPane.getSelectedIndex() != RESULTS_PLACE);
			}
		});

	}

	/**
	 * Order matters: the menu holder is initialised with this frame as action access before
	 * actions are fetched, and checkActions(menuBar) must find groupMenu before
	 * GroupingMenuManager is built on it. Organisations are loaded before the panels that receive
	 * them.
	 */
	private void initComponents() {
		Container cnt = getContentPane();

		menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
		menuComponentsHolder
				.initComponents(new Class[] { IActionAccess.class }, new Object[] { this });
		actionChangeListener = new DefaultActionChangeListener(menuComponentsHolder);
		Session.getListenerManager().add(ActionChangeListener.class, actionChangeListener);
		closeAction = menuComponentsHolder.getAction(this, EXIT_ACTION);

		JMenuBar menuBar = menuComponentsHolder.getMenuBar(FRAME_MENU_BAR);
		checkActions(menuBar);
		setJMenuBar(menuBar);

		groupingMenuManager = new GroupingMenuManager("SearchFrameGroupingMenuManager", groupMenu);
		Session.getListenerManager().add(this, LocalOrgSelectionListener.class,
				groupingMenuManager);

		//берем все организации, доступные пользователю
		User user = Session.getSession().getCurrentUser();
		try {
			// On failure the error is logged and shown, and an empty list lets the panels still be
			// built.
			orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(user);
		}
		catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(1, ex.toString());
			orgs = new ArrayList<LocalOrg>(1);
		}
		simplePane = new SimpleSearchPanel(this, menuComponentsHolder, orgs,
				"SearchFrameGroupingMenuManager");
		// Each panel's state is stored under its own name, so restoreState reaches all three.
		stateableHolder.registryStateable(simplePane, "SimplePane");
		advancedPane = new AdvancedSearchPanel(this, menuComponentsHolder, orgs,
				"SearchFrameGroupingMenuManager");
		stateableHolder.registryStateable(advancedPane, "AdvancedPane");
		resultsPane = new ResultPanel(this);
		stateableHolder.registryStateable(resultsPane, "ResultsPane");

		toolBar = new IconToolBar();
		cnt.add(toolBar, BorderLayout.NORTH);

		createTabbedPane();

		cnt.add(tabPane, BorderLayout.CENTER);
	}

	/**
	 * Picks the document and grouping menus out of the menu bar by component name. If either is
	 * missing it asks the holder's findMenu, and if still missing creates a fresh menu. A missing
	 * document menu is always added to the bar; a grouping menu is added only when newly created.
	 */
	private void checkActions(JMenuBar menuBar) {
		Component[] components = menuBar.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				if (DOC_MENU.equals(components[i].getName())) {
					docMenu = (JMenu)components[i];
				}
				else if (GROUPING_MENU.equals(components[i].getName())) {
					groupMenu = (JMenu)components[i];
				}

			}
		}

		if (docMenu == null) {
			docMenu = menuComponentsHolder.findMenu(DOC_MENU);
			if (docMenu == null) {
				docMenu = new AdvancedMenu("Документ");
				docMenu.setMnemonic('Д');
			}
			menuBar.add(docMenu);
		}

		if (groupMenu == null) {
			groupMenu = menuComponentsHolder.findMenu(GROUPING_MENU);

			if (groupMenu == null) {
				groupMenu = new AdvancedMenu("Группировка в архиве");
				menuBar.add(groupMenu);
			}
		}

	}

	/**
	 * Tab order here fixes the indices SIMPLE_PLACE, ADVANCED_PLACE and RESULTS_PLACE.
	 */
	private void createTabbedPane() {
		tabPane = new ReactionTabbedPane(this);
		tabPane.addTab("Простой поиск", null, simplePane, "Простой поиск");
		tabPane.addTab("Расширенный поиск", null, advancedPane, "Расширенный поиск");
		tabPane.addTab("Результаты", null, resultsPane, "Результаты поиска");

		// TabChangeListener is added after registerChangeListener, so group menu enablement is
		// rechecked on every switch.
		tabPane.registerChangeListener();
		tabPane.addChangeListener(new TabChangeListener());
	}

	/**
	 * Criteria, filter and folders are read before switching tabs, because after the switch to
	 * RESULTS_PLACE getSearchableComponent returns null. If getDocSelectCriteria throws, the tab
	 * stays unchanged and the exception propagates.
	 */
	public void startNewSearch() throws Exception {
		ISearchAble searchAble = getSearchableComponent();
		DocSelectCriteria criteria = searchAble.getDocSelectCriteria();
		ISearchDocFilter exactFilter = searchAble.getExactFilter();
		List<Folder> folders = searchAble.getSelectedFolders();

		tabPane.setSelectedIndex(RESULTS_PLACE);
		resultsPane.startNewSearch(folders, criteria, exactFilter);
	}

	/**
	 * Returns null when the results tab, or no tab, is selected.
	 */
	private ISearchAble getSearchableComponent() {
		ISearchAble searchAble = null;
		switch (tabPane.getSelectedIndex()) {
			case SIMPLE_PLACE:
				searchAble = simplePane;
				break;
			case ADVANCED_PLACE:
				searchAble = advancedPane;
				break;
			default:
				break;
		}
		return searchAble;
	}

	/**
	 * Close is disabled after the packed action starts and re-enabled before it ends, so the
	 * window cannot close mid-action.
	 */
	public void beginPackedAction() {
		acc.beginPackedAction();
		closeAction.setEnabled(false);
	}

	public void endPackedAction() {
		checkActions();
		closeAction.setEnabled(true);
		acc.endPackedAction();
	}

	/**
	 * Only the two search tabs have a folder; the results tab yields null, which makes
	 * setCurrentOrg skip.
	 */
	public Folder getCurrentFolder() {
		Folder result;

		switch (tabPane.getSelectedIndex()) {
			case SIMPLE_PLACE:
				result = simplePane.getCurrentFolder();
				break;
			case ADVANCED_PLACE:
				result = advancedPane.getCurrentFolder();
				break;
			default:
				result = null;
				break;
		}

		return result;
	}

	/**
	 * Returns null, not an empty list, outside the results tab.
	 */
	public List<Doc> getSelectedDocs() {
		List<Doc> result = null;
		if (tabPane.getSelectedIndex() == RESULTS_PLACE) {
			result = resultsPane.getSelectedDocs();
		}
		return result;
	}

	public IFolderView findFolderView() {
		IFolderView result = null;;
		if (resultsPane != null) {
			result = resultsPane.getFolderView();
		}
		return result;
	}

	/**
	 * State is saved before FrameManager is asked, so it is kept even when open edit frames keep
	 * the window alive.
	 */
	public void closeWindow() {
		saveState(state, stateName);
		groupingMenuManager.saveState(state, GROUPING_MENU);
		IFolderView folderView = findFolderView();
		if (FrameManager.getInstance().isCloseAllEditFrames(folderView)) {
			dispose();
		}
	}

	/**
	 * Grouping state needs the loaded organisation list. setCurrentComponent(simplePane) then
	 * fills the toolbar and document menu for the simple search panel.
	 */
	public void restoreState(Properties states, String part) {
		super.restoreState(states, part);

		groupingMenuManager.restoreState(orgs, states, GROUPING_MENU);

		setCurrentComponent(simplePane);
	}

	public void addDocSelectionListener(DocSelectionListener listener) {
		resultsPane.addDocSelectionListener(listener);
	}

	public void removeDocSelectionListener(DocSelectionListener listener) {
		resultsPane.removeDocSelectionListener(listener);
	}

	/**
	 * The default branch covers index -1, when no tab is selected.
	 */
	public Action getAction(String aName) {
		Action result;
		switch (tabPane.getSelectedIndex()) {
			case SIMPLE_PLACE:
				result = simplePane.getAction(this, aName);
				break;
			case ADVANCED_PLACE:
				result = advancedPane.getAction(this, aName);
				break;
			case RESULTS_PLACE:
				result = resultsPane.getAction(aName);
				break;
			default:
				result = menuComponentsHolder.getAction(this, aName);
				break;
		}
		return result;
	}

	/**
	 * alName is not used; the active panel's list is returned, or an empty list if no tab is
	 * selected.
	 */
	public ActionList getActionList(String alName) {
		ActionList result;
		switch (tabPane.getSelectedIndex()) {
			case SIMPLE_PLACE:
				result = simplePane.getActionList();
				break;
			case ADVANCED_PLACE:
				result = advancedPane.getActionList();
				break;
			case RESULTS_PLACE:
				result = resultsPane.getActionList();
				break;
			default:
				result = new ActionList();
				break;
		}
		return result;
	}

	/**
	 * Null when no tab is selected.
	 */
	public Action getPrintAction() {
		Action result = null;
		switch (tabPane.getSelectedIndex()) {
			case SIMPLE_PLACE:
				result = simplePane.getPrintAction(this);
				break;
			case ADVANCED_PLACE:
				result = advancedPane.getPrintAction(this);
				break;
			case RESULTS_PLACE:
				result = resultsPane.getPrintAction();
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Deferred to the event thread, so organisation lookup and listener calls happen there.
	 */
	public void valueChanged(final TreeSelectionEvent evt) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setCurrentOrg();
			}
		});
	}

	/**
	 * Panels are disposed and the action change listener added in initComponents is unregistered
	 * before the superclass handling.
	 */
	@Override
	public void windowClosed(WindowEvent evt) {
		simplePane.dispose();
		advancedPane.dispose();
		resultsPane.dispose();
		Session.getListenerManager().remove(ActionChangeListener.class, actionChangeListener);

		super.windowClosed(evt);
	}
}
