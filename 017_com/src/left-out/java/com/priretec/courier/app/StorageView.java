/*
 * Builds a horizontal split pane with a browse tree on the left, topped by module and org combo
 * boxes when orgs are externally managed, and on the right a vertical split holding the document
 * table and a quick document view. All table and document work is delegated to an
 * IDocTableDataProvider, and the gathering and action-access methods simply forward to it. Tree
 * selection reaches both the provider and this view only after restoreState has attached the
 * listeners. Picking a module fills the org list, and picking an org rebuilds the tree for that
 * org's local orgs. dispose undoes the session listener registration and releases the provider and
 * tree.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttributes;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.courier.view.ModuleComboBoxListCellRenderer;
import com.priretec.courier.view.browsetree.BrowseTreeModel;
import com.priretec.courier.view.browsetree.BrowseTreePath;
import com.priretec.courier.view.browsetree.BrowseTreeView;
import com.priretec.courier.view.browsetree.DocCounterLoadWorker;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.courier.view.docview.IDocTableDataProvider;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.courier.view.model.ILocalOrgHolder;
import com.priretec.courier.view.model.IModuleChangeListener;
import com.priretec.courier.view.model.IModuleHolder;
import com.priretec.courier.view.model.ModuleChangeEvent;
import com.priretec.courier.view.model.OrgComboBoxModel;
import com.priretec.ui.StateableJComboBox;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.action.ActionList;
import com.priretec.util.ConfigProp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.SwingWorker.StateValue;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Представление хранилища: дерево выборок и таблица документов.
 */
public class StorageView extends StateableSplitPane 
implements IGatheringAccess, IPacketActionAccess, IMultiDocActionAccess, DocChangeListener, 
		TreeSelectionListener, PropertyChangeListener {

	private static final long serialVersionUID = -7814515187840982632L;
	public static final String STORE_VIEW_PART = ".StoreView";

	final BrowseTreeView treeView;

	/**
	 * Chosen once in the constructor; the interface methods below and the table panel all go
	 * through this single instance.
	 */
	IDocTableDataProvider docTableDataProvider;
	
    /**
     * Set to true by dispose.
     */
    protected boolean clearListeners;

	/**
	 * The Properties passed to the constructor; getStateHolder returns it, and
	 * OrgListChangeListener saves and restores tree state into it when the org changes.
	 */
	protected Properties state;
	/**
	 * Filled by ModuleListChangeListener with the local org holders of the selected module.
	 */
	protected OrgComboBoxModel<ILocalOrgHolder> orgListModel;
	/**
	 * Filled by setLocalOrgs with the modules derived from the given orgs.
	 */
	private OrgComboBoxModel<IModuleHolder> moduleListModel;

	/**
	 * Stays false until restoreState finishes, so org selections fired earlier neither save nor
	 * restore tree state.
	 */
	protected boolean stateRestored;

	/**
	 * Attached only after the tree state is restored, and detached while the tree state is
	 * restored after an org change, so programmatic expansion during a restore bypasses it.
	 */
	BrowseTreeView.ExpandHandler expandListener = new BrowseTreeView.ExpandHandler();
	
	/**
	 * Order matters here: the provider must exist before its view component is placed, and
	 * treeView must exist before createTreePanel wraps it in a scroll pane. Tree selection
	 * listeners are not attached here but in restoreState.
	 */
	public StorageView(Properties state) throws Exception {
		super(JSplitPane.HORIZONTAL_SPLIT, true);
		this.state = state;

		docTableDataProvider = getDocTableDataProvider();
		docTableDataProvider.setDocActionAccess(this);
		docTableDataProvider.setPropertyChangeListener(this);
		docTableDataProvider.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getStateableHolder().registryStateable(docTableDataProvider, "DocTableDataProvider");

		treeView = createBrowseTreeView();

        DocQuickView docView = new DocQuickView();
		getStateableHolder().registryStateable(docView, "DocQuickView");

        JComponent tablePanel = docTableDataProvider.getViewComponent();
        
		StateableSplitPane rightSide = new StateableSplitPane(JSplitPane.VERTICAL_SPLIT, 
				true, tablePanel, docView);
		getStateableHolder().registryStateable(rightSide, "RightSide");
		// The inner split pane gets the same F6 removal as this one.
		removeBindings(rightSide);

		setLeftComponent(createTreePanel());
		setRightComponent(rightSide);

		// Called only after both sides are placed in the split pane.
		docTableDataProvider.changeFilters(); 
		// Drag and drop is set up unless the config flag DisableDragAndDrop is true; the flag
		// defaults to false.
		if (!Session.getSession().getConfig().getProperty("DisableDragAndDrop", false)) { 
			DropTargetHandler targetHandler = new DropTargetHandler(this);
			getStateableHolder().registryStateable(targetHandler, "DropTargetHandler");
			treeView.registerDND(targetHandler);
			docTableDataProvider.registerDND();
		}
		
		// Balanced by the removal in dispose; without it this view would keep receiving document
		// events after it is closed.
		Session.getListenerManager().add(DocChangeListener.class, this);
	}

	/**
	 * If the session property ShowLinkedDocsInTree is absent or equals "true" ignoring case, the
	 * first provider found by ServiceLoader is used. Otherwise, or when no provider is registered,
	 * DefaultDocTableDataProvider is used. For example, the value "yes" parses as false and
	 * selects the default provider.
	 */
	private IDocTableDataProvider getDocTableDataProvider() {
		IDocTableDataProvider result = null;
		String showLinkedDocsInTreeStr = Session.getSession().getProperty("ShowLinkedDocsInTree");
		if (showLinkedDocsInTreeStr == null || Boolean.valueOf(showLinkedDocsInTreeStr)) {
			ServiceLoader<IDocTableDataProvider> load = ServiceLoader.load(IDocTableDataProvider.class);
			Iterator<IDocTableDataProvider> iterator = load.iterator();
			if (iterator.hasNext()) {
				result = iterator.next();
			}
		}
		if (result == null) {
			result = new DefaultDocTableDataProvider();
		}
		
		return result;
	}

	/**
	 * Grid row 0 holds the module combo, row 1 the org combo, and row 2 the scrolled tree, which
	 * takes all extra space. Both combos are always created, so the model fields are never null,
	 * but each is added only when visible.
	 */
	private JComponent createTreePanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		JPanel result = new JPanel(gridBagLayout);

		StateableJComboBox moduleList = createModuleComboBox();
		if (moduleList.isVisible()) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(0, 0, 5, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			result.add(moduleList, gbc);
		}

		StateableJComboBox orgList = createOrgComboBox();
		if (orgList.isVisible()) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(0, 0, 5, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 1;
			result.add(orgList, gbc);
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 2.0;
		gbc.weighty = 2.0;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		result.add(new JScrollPane(treeView), gbc);

		return result;
	}

	/**
	 * Создание выпадающего списка выбора модуля 
	 */
	private StateableJComboBox createModuleComboBox() {
		moduleListModel = new OrgComboBoxModel<IModuleHolder>();
		// Reports a minimum width of 15 with the UI delegate's minimum height, so long item texts
		// do not force a wide minimum on the left panel. Falls back to the default when there is
		// no UI delegate or it returns no size.
		StateableJComboBox result = new StateableJComboBox(moduleListModel) {
			private static final long serialVersionUID = -1879281730754763230L;
			
			@Override
			public Dimension getMinimumSize() {
				Dimension size = null;
				if (ui != null) {
					size = ui.getMinimumSize(this);
				}
				return size != null ? new Dimension(15, size.height) : super.getMinimumSize();
			}
		};
		result.addItemListener(new ModuleListChangeListener());
		result.setRenderer(new ModuleComboBoxListCellRenderer());
		
		boolean orgsExternalManaged = Session.getSession().isOrgsExternalManaged();
		// Hidden unless orgs are externally managed; createTreePanel then leaves it out of the
		// layout.
		result.setVisible(orgsExternalManaged);
		
		// Registered for state saving even when hidden, unlike the org combo, which is registered
		// only when orgs are externally managed.
		getStateableHolder().registryStateable(result, ".ModuleCombo");
		return result;
	}

	/**
	 * Создание выпадающего списка выбора узлов
	 */
	private StateableJComboBox createOrgComboBox() {
		orgListModel = new OrgComboBoxModel<ILocalOrgHolder>();
		StateableJComboBox result = new StateableJComboBox(orgListModel) {
			private static final long serialVersionUID = -1879281730754763230L;
			
			@Override
			public Dimension getMinimumSize() {
				Dimension size = null;
				if (ui != null) {
					size = ui.getMinimumSize(this);
				}
				return size != null ? new Dimension(15, size.height) : super.getMinimumSize();
			}
		};
		result.addItemListener(new OrgListChangeListener());
		
		boolean orgsExternalManaged = Session.getSession().isOrgsExternalManaged();
		result.setVisible(orgsExternalManaged);
		
		// All renderer, font and color overrides from the config apply only when orgs are
		// externally managed.
		if (orgsExternalManaged) {
			ConfigProp config = Session.getSession().getConfig();
			String propCellRenderer = config.getProperty("OrgList.CellRendererClass");
			if (propCellRenderer != null && propCellRenderer.length() != 0) {
				try {
					// The renderer class is loaded by name and built through its no-arg
					// constructor. A missing class, or one that cannot be instantiated or
					// accessed, leaves the default renderer in place without reporting anything.
					ListCellRenderer cellRenderer = (ListCellRenderer)Class.forName(propCellRenderer).newInstance();
					result.setRenderer(cellRenderer);
				} catch (ClassNotFoundException ex) {
					// не передаем ThrowableHandler
				} catch (InstantiationException e) {
					// не передаем ThrowableHandler!
				} catch (IllegalAccessException e) {
					// не передаем ThrowableHandler!
				}
			} 
			
			getStateableHolder().registryStateable(result, ".OrgCombo");
			
			String propFontName = config.getProperty("OrgList.Font.Name");
			String propFontSize = config.getProperty("OrgList.Font.Size");
			String propFontStyle = config.getProperty("OrgList.Font.Style");

			String propColor = config.getProperty("OrgList.Foreground.Color");
			
			Font font = result.getFont();

			// Each font part falls back to the combo's current font when its property is missing
			// or empty. For example, only Size "14" keeps the current name and style at 14 points.
			// Style uses the java.awt.Font constants (0 plain, 1 bold, 2 italic, 3 both), and a
			// non-numeric style or size throws NumberFormatException.
			String fontName = propFontName != null && propFontName.length() != 0 ? 
					propFontName : font.getName();
			int style = propFontStyle != null && propFontStyle.length() != 0 ? 
					Integer.valueOf(propFontStyle) : font.getStyle();
			int size = propFontSize != null && propFontSize.length() != 0 ? 
					Integer.valueOf(propFontSize) : font.getSize();
					
			Font deriveFont = new Font(fontName, style, size);
			result.setFont(deriveFont);
			
			if (propColor != null && propColor.length() != 0) {
				// Color.decode accepts forms such as "#336699" or "0x336699"; an unparsable value
				// throws NumberFormatException.
				Color fg = Color.decode(propColor);
				result.setForeground(fg);				
			}
		}
		
		return result;
	}

	private BrowseTreeView createBrowseTreeView() {
		BrowseTreeModel browseTreeModel = new BrowseTreeModel("MainFrameGroupingMenuManager");
		BrowseTreeView result = new BrowseTreeView(browseTreeModel);
		return result;
	}

	/**
	 * При выделении узла дерева загружаем количество документов в узле.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent evt) {
		// Acts only when document counts are shown and the event added a path rather than removing
		// one.
		if (Session.getSession().isShowDocCount() && evt.isAddedPath()) {
			TreePath selectionPath = evt.getNewLeadSelectionPath();
			if (!(selectionPath instanceof BrowseTreePath)) {
				Object node = selectionPath.getLastPathComponent();
				// Only a node that is the last branch qualifies. One DocCounterLoadWorker is
				// started per leaf child and non-leaf children are skipped, so three children of
				// which two are leaves start two workers.
				if (node instanceof ISelectCriteriaTreeNode 
						&& ((ISelectCriteriaTreeNode)node).isLastBranch()) {
					BrowseTreeModel model = (BrowseTreeModel)treeView.getModel();
					Enumeration<?> children = ((ISelectCriteriaTreeNode)node).children();
					while (children.hasMoreElements()) {
						ISelectCriteriaTreeNode criteriaTreeNode = 
								(ISelectCriteriaTreeNode)children.nextElement();
						if (criteriaTreeNode.isLeaf()) {
							SwingWorkerExecutor.execute(new DocCounterLoadWorker(model, criteriaTreeNode));
						}
					}
				}
			}
		}
	}

	/** 
	 * Событие на открытие документа. 
	 */
	@Override
	public void docChanged(DocChangeEvent evt) {
		// Only the docReaded property matters; the selected node is reloaded so its displayed
		// state refreshes. DefaultTreeModel.reload fires a structure change for that subtree.
		if (DocAttributes.docReaded.name().equals(evt.getPropertyName())) {
			TreePath selectionPath = treeView.getSelectionPath();
			if (selectionPath != null) {
				((DefaultTreeModel)treeView.getModel()).reload((TreeNode) selectionPath.getLastPathComponent());
			}
		}
	}

	/** Обновление интерфейса. Переинициализация standard bindings. */
	@Override
	public void updateUI() {
		// super.updateUI reinstalls the look-and-feel, which can bring back the F6 binding, so it
		// is removed again afterwards.
		super.updateUI();
		removeBindings(this);
	}

	/** Закрытие компонента. Очистка окружения. */
	public void dispose() {
		// Gathering is stopped first, so no load is still running when the provider is disposed.
		stopCurrentGathering();
		clearListeners = true;
		Session.getListenerManager().remove(DocChangeListener.class, this);

		docTableDataProvider.dispose();

		treeView.cleanup();
	}

    /** Удаление привязки клавиши F6. */
	private static void removeBindings(JSplitPane cPane) {
		// Walks the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map and every parent map, because a
		// binding left in any parent would still fire. If InputMap methods are unavailable, it
		// falls back to unregisterKeyboardAction.
		KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F6, 0 );
		try {
			for(InputMap imap = cPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
					null!=imap; imap=imap.getParent()) imap.remove(keyStroke); 
		} catch(NoSuchMethodError ex) {
            cPane.unregisterKeyboardAction(keyStroke);
		}
	}

    
    void setLocalOrgs(List<LocalOrg> orgs) {
		// Only the module list is filled here; the org list follows when a module is selected in
		// it.
		moduleListModel.setData(Session.getSession().getOrgDataManageService().getModules(orgs));
    }

	@Override
	public void stopCurrentGathering() {
		docTableDataProvider.stopCurrentGathering();
	}

	@Override
	public void reloadCurrentDocList() {
		docTableDataProvider.reloadCurrentDocList();
	}
	
	IFolderView findFolderView() {
		return docTableDataProvider.findFolderView();
	}

	@Override
	public DocContent getDocContent() {
		return docTableDataProvider.getDocContent();
	}

	@Override
	public boolean isContentActual() {
		// Always true.
		return true;
	}

	@Override
	public Component getParentComponent() {
		// Returns the Swing parent, which is null until this view is added to a container.
		return getParent();
	}
	
	@Override
	public Properties getStateHolder() {
		return state;
	}

	@Override
	public Folder getCurrentFolder() {
		return docTableDataProvider.getCurrentFolder();
	}
 
	@Override
	public Doc getCurrentDoc() {
		return docTableDataProvider.getCurrentDoc();
	}

	@Override
	public boolean isMultiSelectedDocs() {
		return docTableDataProvider.isMultiSelectedDocs();
	}

	@Override
	public List<Doc> getSelectedDocs() {
		return docTableDataProvider.getSelectedDocs();
	}

	@Override
	public void beginPackedAction() {
		docTableDataProvider.beginPackedAction();
	}

	@Override
	public void endPackedAction() {
		docTableDataProvider.endPackedAction();
	}

	public BrowseTreeView getTreeView() {
		return treeView;
	}
	
	/**
	 * Получение элемента дерева.
	 * @param path путь
	 * @return элемент дерева
	 */
	public ISelectCriteriaTreeNode getISelectCriteriaTreeNode(TreePath path) {
		// Returns null for a null path or when the last component is not an
		// ISelectCriteriaTreeNode.
		ISelectCriteriaTreeNode result = null;
		if (path != null) {
			Object node = path.getLastPathComponent();
			if (node instanceof ISelectCriteriaTreeNode) {
				result = (ISelectCriteriaTreeNode)node;
			}
		}
		return result;
	}

	/**
	 * Обработка состояния загрузки списка и числа документов в выбранном узле дерева.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A "state" event with STARTED sets the wait cursor and fires STARTED from false to true;
		// DONE fires the reverse and restores the default cursor. Other states, such as PENDING,
		// are ignored.
		if ("state".equals(evt.getPropertyName())) {
			if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
	    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    		firePropertyChange(StateValue.STARTED.name(), false, true);
			} else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
	    		firePropertyChange(StateValue.STARTED.name(), true, false);
	    		setCursor(Cursor.getDefaultCursor());
			}
		} else if ("dataLength".equals(evt.getPropertyName())) {
			if (Session.getSession().isShowDocCount()) {
				// The node is taken from the selection when the event arrives, so the count goes
				// to that node even if the selection changes before run executes.
				final ISelectCriteriaTreeNode node = getISelectCriteriaTreeNode(getTreeView().getSelectionPath());
				if (node != null) {
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The new value must be an Integer. It is applied on the event thread,
							// and nodeChanged repaints the node with its count.
							node.setDocCount((Integer) evt.getNewValue());
							((DefaultTreeModel)getTreeView().getModel()).nodeChanged(node);
						}
					});
		        }
			}
		}
	}
	
	/**
	 * Сохранение состояния UI.
	 */
	@Override
	public void saveState(Properties prop, String part) {
		// The tree is saved before the inherited split pane state.
		saveTreeState(prop);
		super.saveState(prop, part);
	}
	
	/**
	 * Сохранение дерева 
	 * @param prop настройки
	 */
	protected void saveTreeState(Properties prop) {
		// Stored under the inherited statePart with ".TreeView" appended; restoreTreeState reads
		// the same key.
		treeView.saveState(prop, statePart + ".TreeView");
	}

	@Override
	public void restoreState(Properties prop, String part) {
		// The selection listeners are attached before the tree state is restored, so the restored
		// selection reaches the provider and loads the table. The expand handler is attached only
		// afterwards, and stateRestored is set last, which enables the save and restore on org
		// changes.
		super.restoreState(prop, part);

		treeView.addTreeSelectionListener(docTableDataProvider);
		treeView.addTreeSelectionListener(this);

		restoreTreeState(prop);

		treeView.addTreeWillExpandListener(expandListener);
		
		stateRestored = true;
	}

	/** Restore tree state. */
	protected void restoreTreeState(Properties prop) {
		treeView.restoreState(prop, statePart + ".TreeView");
		TreePath selectionPath = treeView.getSelectionPath();
		// With no saved selection and a non-empty tree, the first row is selected so the table has
		// something to show.
		if (selectionPath == null && treeView.getRowCount() > 0) {
			treeView.setSelectionRow(0);
		}
	}

    /** Обработчик события выбора в списке модулей. */
	class ModuleListChangeListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent evt) {
			// The DESELECTED event for the previous item is ignored; only the newly selected item
			// acts.
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				Object selectedItem = evt.getItem();
				if (selectedItem != null) {
					// The org list is refilled first, then every IModuleChangeListener registered
					// with the session gets its own new event.
					orgListModel.setData(((IModuleHolder) selectedItem).getLocalOrgHolders());

					IModuleChangeListener[] listeners = Session.getListenerManager().getListeners(IModuleChangeListener.class);
					for (IModuleChangeListener listener : listeners) {
						listener.moduleChanged(new ModuleChangeEvent((IModuleHolder) selectedItem));
					}
				}
			}
		}
	}

    /** Обработчик события выбора в списке узлов. */
	class OrgListChangeListener implements ItemListener {
		@Override
    	public void itemStateChanged(ItemEvent evt) {
    		if (evt.getStateChange() == ItemEvent.SELECTED) {
				Object selectedItem = evt.getItem();
				if (selectedItem != null) {
					ILocalOrgHolder selectedOrgsData =	(ILocalOrgHolder)selectedItem;
					
					// The choice is recorded in the org data service before the tree is rebuilt
					// for its orgs.
					Session.getSession().getOrgDataManageService().setSelectedLocalOrgHolder(selectedOrgsData);
					
					List<LocalOrg> orgs = selectedOrgsData.getOrgs();
	
					// The current tree state is written into state before setLocalOrgs rebuilds
					// the tree. The finally block restores it even if the rebuild throws, with the
					// expand handler detached during the restore.
					if (stateRestored) {
						saveTreeState(state);
					}
					try {
						treeView.setLocalOrgs(orgs);
					} finally {
						if (stateRestored) {
							treeView.removeTreeWillExpandListener(expandListener);
							restoreTreeState(state);
							treeView.addTreeWillExpandListener(expandListener);
						}
					}
				}
    		}
		}
	}

    /** Инициализация popup menu для таблички */
	public void initJPopupMenu(ActionList menuList, Action openAction) {
		// Delegates unchanged to the provider, which owns the table.
		docTableDataProvider.initJPopupMenu(menuList, openAction);
	}

}
