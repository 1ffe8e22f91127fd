/*
 * Builds and runs the application's main window: it assembles toolbars, the filter and comparator
 * panes, the navigation panel, the storage view and a status bar, and delegates menu and action
 * work to a MainFrameActionController. Folder-selection listeners are first collected in
 * listenerList under the FolderSelectionListener class and then handed to the StorageView once it
 * exists. The expected order is initActions, initToolBars, initViews (or initMainPanel for the
 * last two), then loadData and init, because each step reads fields set by the one before. State
 * is saved and restored through Properties under stateName-based keys, and exitProgram runs a
 * fixed shutdown sequence that ends in System.exit.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.event.ICourierExitListener;
import com.priretec.courier.action.event.ICourierOpenedListener;
import com.priretec.courier.action.event.ComponentCreationRegistration;
import com.priretec.courier.action.handlers.IPrintActionOwner;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.courier.admin.LocalOrgPropertyDlg;
import com.priretec.courier.admin.NewOrg;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.arch.ArchiveWorker;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.filterui.ComparatorListPane;
import com.priretec.courier.filterui.FilterListPane;
import com.priretec.courier.grouping.GroupingMenuManager;
import com.priretec.courier.grouping.gatherer.DocGatheringListener;
import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.ShowTextMessage;
import com.priretec.courier.sml.jms.BeginPackedMessage;
import com.priretec.courier.sml.jms.EndPackedMessage;
import com.priretec.courier.sml.jms.J2EEMsgDispatcher;
import com.priretec.courier.view.docview.DocListMouseListener;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.AppFrame;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StatusBar;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.ITextEditActionAccess;
import com.priretec.ui.table.NavigationPanel;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.waitpls.ProgressLine;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * Главное окно приложения.
 */
public class MainFrame extends AppFrame implements 
		IMainActionAccess, IGatheringAccess, 
		IAdminActionAccess, IPrintActionOwner, ITextEditActionAccess, IMainFrame {

	private static final long serialVersionUID = -7196762867638135880L;
					
	/** Код возврата программы при неудачном запуске. */
	public static final int FIRST_START_FAILURE_STATUS = 101;
	/**
	 * Holds the FolderSelectionListener registrations made before storeView exists: the
	 * FolderSelectionHandler, the action controller, the filter pane and the comparator pane.
	 * addFolderSelectionListeners forwards them to the view, and removeFolderSelectionListeners
	 * detaches them on exit.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	private DocListMouseListener menuPopup;
	private NavigationPanel navigation;
	private JPanel mainPanel;
	private JPanel storePanel;
	private StorageView storeView;
	private FilterListPane filterList;
	private ComparatorListPane comparatorList;
	/**
	 * Set only at the end of restoreState. Until then saveState writes nothing, so a save that
	 * runs before the first restore cannot overwrite stored settings with defaults.
	 */
	private boolean stateRestored;
	/**
	 * Registered with SMLManager in init and removed again in stopServices, so both must see the
	 * same instance.
	 */
	private MainSMLSessionListener sessionlistener;

	// actions
	private MainFrameActionController actionController;

	/**
	 * Static cache of the FolderSelectionListener Class, shared by every instance. Each method
	 * that needs it resolves it by name on first use and then reuses it.
	 */
	static Class folderSelectionListenerClass;

	/**
	 * @param title заголовок окна
	 * @param prop настройки готовой программы.
	 * @param state настройки сохранения состояния окна
	 * @throws Exception
	 */
	public MainFrame(String title, ConfigProp prop, ConfigProp state) throws Exception {
		super(title, prop, state);
		pack();
		// The first caller to find the cache empty loads the class by name. A missing class is
		// rethrown as NoClassDefFoundError, so callers never see the checked
		// ClassNotFoundException.
		Class classType = folderSelectionListenerClass;
		if (classType == null) {
			try {
				classType = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			folderSelectionListenerClass = classType;
		}

		// Registered here, before any view exists, so it is among the listeners that
		// addFolderSelectionListeners later forwards to storeView.
		this.listenerList.add(classType, new FolderSelectionHandler(this));
	}

	/**
	 * Any failure while enabling actions or connecting to the SML session shows an error and ends
	 * the process with status RET_OK.
	 */
	protected void init() {
		try {
			// Needs the action controller from initActions and, when SML is used, the storeView
			// from initViews, because the J2EEMsgDispatcher is built around that view.
			actionController.enableActions();
			SMLManager smlManager = SMLManager.getInstance();
			if (smlManager.isWorkWithSML()) {
				smlManager.setMessageListener(new J2EEMsgDispatcher(this.storeView));
				this.sessionlistener = new MainSMLSessionListener(this);
				smlManager.addSessionErrorListener(this.sessionlistener);
				smlManager.checkSessionSaver();
			}

			// Creation is announced first. Then every ICourierOpenedListener that ServiceLoader
			// finds on the classpath is told the window is open, in the loader's iteration order.
			ComponentCreationRegistration.fireComponentCreated(this);
			for (ICourierOpenedListener l : ServiceLoader.load(ICourierOpenedListener.class)) {
				l.windowOpened(this);
			}
		} catch (Throwable e) {
			MsgBox.showErrorMessage(this, "Ошибка при загрузке приложения:", e);
			// Any Throwable in the steps above, including one from an opened-listener, shows the
			// error and then ends the process with status 1.
			System.exit(1);
		}

	}

	/**
	 * Errors, including the NullPointerException from a null folder, are logged and shown as an
	 * alert and are not rethrown.
	 */
	public void setCurrentOrg(Folder folder) {
		LocalOrg current = LocalOrg.getCurrentOrg();
		try {
			LocalOrg org = folder.getOrgOwned();
			// The sign actions, repaint and grouping refresh run only when the folder belongs to a
			// different local org than the current one, so repeated selections inside one org cost
			// nothing.
			if (!org.equals(current)) {
				LocalOrg.setCurrentOrg(org);
				this.actionController.setupSignActions();
				this.storeView.repaint();
				this.actionController.fireGroupingsChanged(this.prop);
			}
		} catch (Throwable ex) {
			Msg.logStackTrace(ex);
			Msg.message(Msg.ALERT, ex.toString());
		}

	}

	/**
	 * Receives start and stop notices from the storage view's document gathering, registered in
	 * initViews.
	 */
	class DocGatheringHandler implements DocGatheringListener {
		public void docGatheringStarted() {
			this.enableGatheringActions(true);
		}

		public void docGatheringStopped() {
			this.enableGatheringActions(false);
		}

		/**
		 * While gathering runs, the gathering actions are switched on and both the filter and
		 * comparator combo boxes are disabled; stopping reverses all three.
		 */
		void enableGatheringActions(boolean gatheringRunned) {
			MainFrame.this.actionController.enableGatheringActions(gatheringRunned);
			MainFrame.this.comparatorList.setComboBoxEnabled(!gatheringRunned);
			MainFrame.this.filterList.setComboBoxEnabled(!gatheringRunned);
		}
	}

	/**
	 * Must run before initToolBars, initViews and restoreState, which all dereference
	 * actionController.
	 */
	void initActions() throws Exception {
		File menuFile = new File(this.prop.getProperty("MenuDesc", "Config/menu.xml"));
		// The path comes from the MenuDesc property, defaulting to Config/menu.xml, and a relative
		// path resolves against the working directory. If the file is missing, the exception is
		// thrown before the controller is created, so actionController stays null.
		if (!menuFile.exists()) {
			throw new FileNotFoundException("Файл: " + menuFile + " не найден.");
		} else {
			this.actionController = new MainFrameActionController(this);
			Class classType = folderSelectionListenerClass;
			if (classType == null) {
				try {
					classType = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}

				folderSelectionListenerClass = classType;
			}

			// The controller is registered as a folder-selection listener before it reads the menu
			// file.
			this.listenerList.add(classType, this.actionController);
			this.actionController.initMenuCreator(menuFile);
		}
	}

	public void initMenuBar() {
		this.actionController.initMenuBar();
	}

	/**
	 * Builds mainPanel and storePanel, which initViews later fills. The filter and comparator
	 * panes are created here and registered as folder-selection listeners in listenerList, not yet
	 * on the view.
	 */
	void initToolBars() throws Exception {
		this.mainPanel = new JPanel(new BorderLayout());
		this.actionController.initToolBar(this.mainPanel);
		this.storePanel = new JPanel(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		this.filterList = new FilterListPane(this.prop, this);
		EventListenerList listeners = this.listenerList;
		Class classType = folderSelectionListenerClass;
		if (classType == null) {
			try {
				classType = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			folderSelectionListenerClass = classType;
		}

		EventListener listener = this.filterList;
		listeners.add(classType, listener);
		this.comparatorList = new ComparatorListPane(this.prop, this);
		listeners = this.listenerList;
		classType = folderSelectionListenerClass;
		if (classType == null) {
			try {
				classType = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			folderSelectionListenerClass = classType;
		}

		listener = this.comparatorList;
		listeners.add(classType, listener);
		JPanel panel = new JPanel();
		panel.add(this.filterList);
		panel.add(this.comparatorList);
		northPanel.add(panel, "West");
		northPanel.add(new JPanel(), "Center");
		this.navigation = new NavigationPanel();
		// The navigation panel is given to the controller now, but initViews attaches its table
		// only once the storage view exists.
		this.actionController.setNavigationPanel(this.navigation);
		northPanel.add(this.navigation, "East");
		this.storePanel.add(northPanel, "North");
	}

	/**
	 * Needs the panels, panes, navigation panel and controller from initToolBars and initActions.
	 */
	void initViews() throws Exception {
		this.storeView = new StorageView();
		// Only listeners already in listenerList at this point reach the view. A
		// FolderSelectionListener added to listenerList later would not be forwarded.
		this.addFolderSelectionListeners();
		UIManager.getDefaults().addPropertyChangeListener(this.storeView);
		this.addDocSelectionListener(new DocActionController(this, this.actionController.getMenuComponentsHolder()));
		this.filterList.addChangeListener(this.storeView);
		this.comparatorList.addChangeListener(this.storeView);
		this.initJPopupMenu();
		this.navigation.setTable(this.storeView.getFolderView());
		// Uses the inner handler, so gathering start and stop toggle this frame's actions and
		// combo boxes.
		this.storeView.addDocGatheringListener(new MainFrame.DocGatheringHandler());
		this.initManagers();
		this.storePanel.add(this.storeView, "Center");
		this.mainPanel.add(this.storePanel, "Center");
		this.getContentPane().add(this.mainPanel, "Center");
		StatusBar statusBar = new StatusBar(new BorderLayout());
		ProgressLine progressStatus = new ProgressLine();
		progressStatus.setToolTipText("Текущее состояние программы");
		statusBar.add(progressStatus, "Center");
		// The same ProgressLine placed in the status bar serves as the view's gathering indicator.
		this.storeView.setGatheringIndicator(progressStatus);
		this.getContentPane().add(statusBar, "South");
	}

	private void addFolderSelectionListeners() {
		EventListenerList listeners = this.listenerList;
		Class classType = folderSelectionListenerClass;
		if (classType == null) {
			try {
				classType = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			folderSelectionListenerClass = classType;
		}

		// Casts each entry to FolderSelectionListener, which holds because every entry was added
		// under that class key.
		EventListener[] list = listeners.getListeners(classType);

		for (int i = 0; i < list.length; ++i) {
			FolderSelectionListener fsl = (FolderSelectionListener) list[i];
			this.addFolderSelectionListener(fsl);
		}

	}

	/**
	 * Mirror of addFolderSelectionListeners, called from exitProgram. It detaches from the view
	 * each listener that listenerList holds under the same class key.
	 */
	private void removeFolderSelectionListeners() {
		EventListenerList listeners = this.listenerList;
		Class classType = folderSelectionListenerClass;
		if (classType == null) {
			try {
				classType = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			folderSelectionListenerClass = classType;
		}

		EventListener[] list = listeners.getListeners(classType);

		for (int i = 0; i < list.length; ++i) {
			FolderSelectionListener fsl = (FolderSelectionListener) list[i];
			this.storeView.removeFolderSelectionListener(fsl);
		}

	}

	public void addFolderSelectionListener(FolderSelectionListener l) {
		this.storeView.addFolderSelectionListener(l);
	}

	public void addDocSelectionListener(DocSelectionListener l) {
		this.storeView.addDocSelectionListener(l);
	}

	public void initJPopupMenu() {
		JTable table = this.storeView.getFolderView();
		// The previous popup listener is removed first, so calling this again (as reloadMenu does)
		// leaves one listener on the table instead of stacking them.
		if (this.menuPopup != null) {
			table.removeMouseListener(this.menuPopup);
		}

		this.menuPopup = new DocListMouseListener(this, table, this.actionController.getMenuComponentsHolder());
		table.addMouseListener(this.menuPopup);
		// Enter goes on to the menu's accelerator (OpenAction) instead of the table's next-row move.
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "none");
	}

	public void initManagers() {
		this.actionController.initManagers();
	}

	/**
	 * Three cases are traced here. The user already has orgs: the first one becomes current and
	 * the result is true. The user has none and is not an admin: an error message with the extra
	 * line is shown and the result is false. The user is an admin and no local org exists at all:
	 * the org creation dialog opens, and the result is true only if that org is accepted.
	 */
	private boolean checkFirstLaunch(User currentUser) throws Exception {
		List orgs = LocalOrg.getLocalOrgsByUser(currentUser);
		boolean isExistOrg = !orgs.isEmpty();
		List privOrgList = new ArrayList();
		if (orgs.isEmpty()) {
			boolean isAdmin = currentUser.isAdmin();
			StringBuffer msg = new StringBuffer("У Вас нет доступа ни к одной локальной организации!");
			if (!isAdmin) {
				msg.append("\n\nОбратитесь к Администратору.");
			}

			JOptionPane.showMessageDialog(this, msg, "Предупреждение", JOptionPane.ERROR_MESSAGE);
			// An admin with no access while other local orgs already exist gets only the warning.
			// privOrgList stays empty and the method returns false.
			if (isAdmin && LocalOrg.getLocalOrgList().isEmpty()) {
				Org org = NewOrg.readXML(false);
				LocalOrgPropertyDlg dlg = new LocalOrgPropertyDlg(this, (LocalOrg) org, true, null, null);
				dlg.setVisible(true);
				// The new org is accepted only if the dialog returns status RET_OK and the org has a
				// nonzero DBID. The current user is then given access to every local org.
				if (dlg.getReturnStatus() == LocalOrgPropertyDlg.RET_OK && org.getDBID() != 0) {
					AccessManager.setAccess("LocalOrg", User.getCurrentUser(), LocalOrg.getLocalOrgList());
					EventsHistory.addSystemHistoryRecord(Session.getSessionID(), EventType.USERORGSACCESSCHANGE,
							User.getCurrentUser().getLoginName(), "Назначен доступ к " + org.getName());
					privOrgList.add(org);
				}
			}
		} else {
			privOrgList.addAll(orgs);
		}

		// The first entry in the list becomes the current org, and the full list is handed to the
		// storage view.
		if (!privOrgList.isEmpty()) {
			Org org = (Org) privOrgList.get(0);
			LocalOrg.setCurrentOrg((LocalOrg) org);
			this.storeView.setLocalOrgs(privOrgList);
			isExistOrg = true;
		}

		return isExistOrg;
	}

	public Action getAction(String action) {
		return this.actionController.getAction(action);
	}

	public ActionList getActionList(String action) {
		return this.actionController.getActionList(action);
	}

	/**
	 * Depends on storeView, because checkFirstLaunch passes the org list to it.
	 */
	void loadData() throws Exception {
		User currentUser = User.getCurrentUser();
		if (this.checkFirstLaunch(currentUser)) {
			GroupingMenuManager.loadGroupings(this.prop);
			this.actionController.performVariousSets(this.prop);
		} else {
			// 101 is the same value as FIRST_START_FAILURE_STATUS. The process ends here whenever
			// checkFirstLaunch returns false.
			System.exit(101);
		}

	}

	/** {@inheritDoc} */
	public Doc getCurrentDoc() {
		// Returns null before initViews has created the view. isMultiSelectedDocs and
		// getSelectedDocs have no such guard.
		Doc result = null;
		if (this.storeView != null) {
			result = this.storeView.getCurrentDoc();
		}

		return result;
	}

	/** {@inheritDoc} */
	public boolean isMultiSelectedDocs() {
		return this.storeView.isMultiSelectedDocs();
	}

	/** {@inheritDoc} */
	public List getSelectedDocs() {
		return this.storeView.getSelectedDocs();
	}

	/** {@inheritDoc} */
	public void beginPackedAction() {
		// Must be paired with endPackedAction. Both notify the view and publish a SML message, and
		// the wait cursor stays on until the end call.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.storeView.beginPackedAction();
		SMLManager.getInstance().publishMessage(new BeginPackedMessage());
	}

	/** {@inheritDoc} */
	public void endPackedAction() {
		// Runs the begin steps in reverse: the view is ended first, then the cursor is reset and
		// the end message is published.
		this.storeView.endPackedAction();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		SMLManager.getInstance().publishMessage(new EndPackedMessage());
	}

	/** {@inheritDoc} */
	public DBMS getDatabase() {
		return DBMS.getSystemDBMS();
	}

	/** {@inheritDoc} */
	public Folder getCurrentFolder() {
		Folder result = null;
		if (this.storeView != null) {
			result = this.storeView.getCurrentFolder();
		}

		return result;
	}

	/** {@inheritDoc} */
	public void fireGroupingsChanged() {
		this.actionController.fireGroupingsChanged(this.prop);
	}

	/** {@inheritDoc} */
	public ComparatorListPane getComparatorListPane() {
		return this.comparatorList;
	}

	/** {@inheritDoc} */
	public FilterListPane getFilterListPane() {
		return this.filterList;
	}

	/** {@inheritDoc} */
	public void selectAllDocuments() {
		JTable list = this.storeView.getFolderView();
		// selectAll is skipped on an empty table, so a table with no rows is left untouched.
		if (list.getRowCount() > 0) {
			list.selectAll();
		}

	}

	/** {@inheritDoc} */
	public void stopCurrentGathering() {
		this.storeView.stopCurrentGathering();
	}

	/** {@inheritDoc} */
	public void reloadCurrentDocList() {
		if (Msg.isDebugLevel()) {
			Msg.message(Msg.DEBUG, ">>> .reloadCurrentDocList ");
		}

		// The view state is saved under stateName + ".StoreView", the same key saveState uses, and
		// restored after the reload so the reload does not lose it.
		this.storeView.saveState(this.prop, this.stateName + ".StoreView");
		this.storeView.reloadCurrentDocList();
		this.storeView.restoreState(this.prop, this.stateName + ".StoreView");
	}

	/** {@inheritDoc} */
	public boolean isContentActual() {
		// Always reports the content as current, whatever document is shown.
		return true;
	}

	/** {@inheritDoc} */
	public DocContent getDocContent() {
		// Null when no view exists or no document is current.
		Doc doc = this.getCurrentDoc();
		DocContent content = null;
		if (doc != null) {
			content = doc.getContent();
		}

		return content;
	}

	/** {@inheritDoc} */
	public Action getCutAction() {
		return this.actionController.getCutAction();
	}

	/** {@inheritDoc} */
	public Action getCopyAction() {
		return this.actionController.getCopyAction();
	}

	/** {@inheritDoc} */
	public Action getPasteAction() {
		return this.actionController.getPasteAction();
	}

	/** {@inheritDoc} */
	public Action getPrintAction() {
		return this.actionController.getPrintAction();
	}

	/** {@inheritDoc} */
	public void showAbout() {
		About.showAbout(this);
	}

	public DatabaseMetaData getMainDBInfo() {
		DatabaseMetaData result = null;

		// Any failure, including a missing database, gives null instead of an exception.
		try {
			result = this.getDatabase().getInfo();
		} catch (Throwable e) {
		}

		return result;
	}

	protected void exitProgram() {
		// Any ICourierExitListener found by ServiceLoader can veto the exit. The first one that
		// refuses ends the method with nothing shut down.
		for (ICourierExitListener l : ServiceLoader.load(ICourierExitListener.class)) {
			if (!l.isPermitToExit(this)) {
				return;
			}
		}
		// Exit goes ahead only if DocEditController reports that every edit frame is closed;
		// otherwise the method just returns.
		if (DocEditController.isCloseAllEditFrames()) {
			super.exitProgram();
			this.storeView.disableGathering();
			this.storeView.removeListeners();
			this.removeFolderSelectionListeners();
			// The shutdown steps each catch their own errors, so a failure is shown and the next
			// step still runs. The database connection is closed last, after the archiving,
			// log-off record and state save that come before it.
			this.archiveDocs();
			this.unregisterUser();
			this.saveProgramState();
			this.stopServices();
			this.closeDatabaseConnection();
			System.exit(0);
		}

	}

	/**
	 * Stops the scheduler's services, then, when SML is used, removes the session listener added
	 * in init and closes the session.
	 */
	private void stopServices() {
		try {
			SystemScheduler.getInstance().stopServices();
			SMLManager smlManager = SMLManager.getInstance();
			if (smlManager.isWorkWithSML()) {
				smlManager.removeSessionErrorListener(this.sessionlistener);
				smlManager.closeSession();
			}
		} catch (Throwable ex) {
			this.showErrorMessage("Ошибка при отключении от менеджера блокировок:", ex);
		}

	}

	/**
	 * Skipped when getDatabase returns null.
	 */
	private void closeDatabaseConnection() {
		DBMS dbms = this.getDatabase();
		if (dbms != null) {
			try {
				dbms.closeConnection();
			} catch (Throwable ex) {
				this.showErrorMessage("Ошибка при закрытии БД:", ex);
			}
		}

	}

	/**
	 * Nothing is recorded when no user is current. Otherwise a USERLOGOFF history record is
	 * written with the session ID, and then the user is unregistered with SMLManager.
	 */
	private void unregisterUser() {
		try {
			User user = User.getCurrentUser();
			if (user != null) {
				String login = user.getLoginName();
				int sessionID = Session.getSessionID();
				EventsHistory.addSystemHistoryRecord(sessionID, EventType.USERLOGOFF, login);
				SMLManager smlManager = SMLManager.getInstance();
				smlManager.uregisterUser();
			}
		} catch (Throwable ex) {
			this.showErrorMessage("Ошибка при регистрации выхода из программы:", ex);
		}

	}

	public void saveProgramState() {
		try {
			// Writes the state to the file named by the "UserProgramState" property, which
			// MainFrameBuilder reads it from.
			((ConfigProp) this.state).save(this.prop.getProperty("UserProgramState"), "prgstate.cfg");
		} catch (Throwable ex) {
			this.showErrorMessage("Ошибка при сохранении настроек программы:", ex);
		}

	}

	/**
	 * Runs ArchiveWorker over the current user's local orgs in a progress dialog, restoring and
	 * saving the dialog's state around the run. Only EDBException is caught here.
	 */
	private void archiveDocs() {
		try {
			List list = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
			ProgressDialog pDlg = new ProgressDialog(this, "Архивация документов", "Операция");
			pDlg.restoreState(this.prop, this.stateName + "ProgressDialog.ArchiveWorker");
			pDlg.runWork(new ArchiveWorker(this, list));
			pDlg.saveState(this.prop, this.stateName + "ProgressDialog.ArchiveWorker");
		} catch (EDBException ex) {
			this.showErrorMessage("Ошибка при архивации документов:", ex);
		}

	}

	/**
	 * Saves the view state, replaces the org list and refreshes groupings, then restores the view
	 * state so the rebuilt tree keeps it.
	 */
	public void changeFolderTree() {
		try {
			this.storeView.saveState(this.prop, this.stateName + ".StoreView");
			List list = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
			this.storeView.setLocalOrgs(list);
			this.actionController.fireGroupingsChanged(this.prop);
			this.storeView.restoreState(this.prop, this.stateName + ".StoreView");
		} catch (Throwable ex) {
			this.showErrorMessage("Ошибка при установке обновленного дерева папок:", ex);
		}

	}

	/**
	 * Reapplies the current user's doc-type restrictions and rebuilds the doc-type actions before
	 * refreshing the document list.
	 */
	public void changeDocTypes() {
		try {
			DocType.applyUserRestrictions(User.getCurrentUser());
			this.actionController.createDocTypes(this.prop);
			this.storeView.updateDocList(0);
		} catch (Exception ex) {
			this.showErrorMessage("Ошибка при установке списка доступных документов:", ex);
		}

	}

	public void reloadMenu() throws Exception {
		// The frame state is saved before the menu is rebuilt and restored near the end, so the
		// new actions pick up the stored settings.
		this.saveState(this.state, this.stateName);
		this.actionController.reloadXMLMenu();
		this.actionController
				.folderSelectionChanged(new FolderSelectionEvent(this.storeView.getCurrentFolder()));
		this.initMenuBar();
		// The panel is cleared and storePanel is put back before the new toolbar is added, so only
		// the fresh toolbar remains.
		this.mainPanel.removeAll();
		this.mainPanel.add(this.storePanel, "Center");
		this.actionController.initToolBar(this.mainPanel);
		this.initManagers();
		this.actionController.performVariousSets(this.prop);
		this.actionController.enableActions();
		this.restoreState(this.state, this.stateName);
		this.mainPanel.invalidate();
		this.mainPanel.validate();
		// The popup is rebuilt because the controller now holds new menu components.
		this.initJPopupMenu();
		this.invalidate();
		this.validate();
		// Fires a document selection change so actions that depend on the selected documents are
		// updated after the reload.
		this.storeView.fireDocSelectionChanged();
	}

	public void setLocalOrgs(List<LocalOrg> list) {
		this.storeView.setLocalOrgs(list);
	}

	public void setupDocTypeActions() throws Exception {
		DocType.applyUserRestrictions(User.getCurrentUser());
		this.actionController.createDocTypes(this.prop);
	}

	public void saveState() {
		this.saveState(this.state, this.stateName);
	}

	public void restoreState() {
		this.restoreState(this.state, this.stateName);
	}

	/** Панели инструментов и представления главного окна. */
	public void initMainPanel() {
		try {
			this.initToolBars();
			this.initViews();
		} catch (Exception ex) {
			this.showErrorMessage("Ошибка при создании главной панели:", ex);
		}
	}

	public com.priretec.courier.view.docview.ditable.IFolderView findFolderView() {
		return (com.priretec.courier.view.docview.ditable.IFolderView) this.storeView.getFolderView();
	}

	public void changeSignKeyList() {
		try {
			this.actionController.setupSignActions();
		} catch (Throwable ex) {
			this.showErrorMessage("Ошибка при установке списка ключей подписи:", ex);
		}

	}

	public void setupDictionaryMenu() {
		this.actionController.setupDictionaryMenu();
	}

	public void saveDictionaryState() {
		try {
			DictRegistry.save(this.prop);
		} catch (Throwable ex) {
			this.showErrorMessage("Ошибка при сохранении настроек связанных справочников:", ex);
		}

	}

	public void saveRefState() {
		try {
			QuickReferens.saveQRefList(this.prop);
		} catch (Throwable ex) {
			this.showErrorMessage("Ошибка при сохранении настроек справочников:", ex);
		}

	}

	private void showErrorMessage(String msg, Throwable thr) {
		MsgBox.showErrorMessage(this.getParentComponent(), msg, thr);
	}

	// Следующие методы переопределены для сохранения внутреннего состояния.
	public void saveState(Properties list, String lastEntry) {
		// Every stored value is skipped until restoreState has run once. The view, filter and
		// comparator are each saved only when present, but actionController is used without a null
		// check.
		if (this.stateRestored) {
			if (this.storeView != null) {
				this.storeView.saveState(list, lastEntry + ".StoreView");
			}

			this.actionController.saveActionStates(list, lastEntry);
			if (this.filterList != null) {
				this.filterList.saveState(list, lastEntry + this.filterList.getStateKey());
			}

			if (this.comparatorList != null) {
				this.comparatorList.saveState(list, lastEntry + this.comparatorList.getStateKey());
			}

			// Stored as the text true or false under lastEntry + ".ToolTipManagerEnable".
			list.put(lastEntry + ".ToolTipManagerEnable", "" + ToolTipManager.sharedInstance().isEnabled());
			super.saveState(list, lastEntry);
		}

	}

	public void restoreState(Properties list, String lastEntry) {
		// The default size and position are set first, so settings restored by the superclass can
		// override them.
		this.setDefaultFrameSizeAndPosition();
		super.restoreState(list, lastEntry);
		// Later saves, reloads and reloadCurrentDocList build their keys from this name.
		this.stateName = lastEntry;
		if (this.filterList != null) {
			this.filterList.restoreState(list, this.stateName + this.filterList.getStateKey());
		}

		if (this.comparatorList != null) {
			this.comparatorList.restoreState(list, this.stateName + this.comparatorList.getStateKey());
		}

		if (this.storeView != null) {
			this.storeView.restoreState(list, this.stateName + ".StoreView");
		}

		this.actionController.restoreActionStates(list, lastEntry);
		ShowTextMessage.setStateHolder(list);
		// From this point on, saveState writes values.
		this.stateRestored = true;
	}

	private void setDefaultFrameSizeAndPosition() {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (int) (d.getWidth() * 0.8D);
		int height = (int) (d.getHeight() * 0.7D);
		Dimension frameSize = new Dimension(width, height);
		this.setSize(frameSize);
		// The frame takes 80% of the screen width and 70% of its height and is centred. On a
		// 1920x1080 screen that gives 1536x756 at (960-768, 540-378) = (192, 162).
		this.setLocation(d.width / 2 - frameSize.width / 2, d.height / 2 - frameSize.height / 2);
	}
}
