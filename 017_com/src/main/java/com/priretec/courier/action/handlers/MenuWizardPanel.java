/*
 * Builds a Swing panel where the user compares the default menu setup with their own, edits their
 * own copy and saves it back to the user's file. The constructor loads one MenuCreator from the
 * default file and one from the user file. It then builds two groups of tabs: the main window
 * (menu tree, toolbar, popup menu) and the document editing window (menu tree, toolbar). Every
 * editable tree model and selection panel reports changes back here, and each report only sets the
 * menuChanged flag. writeUserMenu copies the trees and selected lists into the user MenuCreator
 * and writes its XML only when that flag is set. View state is saved and restored through a holder
 * in which both tree panels are registered.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.IStateable;
import com.priretec.ui.StateableHolder;
import com.priretec.ui.SubVectorPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.ui.xmlmenu.main.XMLActionList;
import com.priretec.ui.xmlmenu.main.XMLMenuElement;
import com.priretec.ui.xmlmenu.main.XMLToolBar;
import com.priretec.ui.xmlmenu.wizard.EditableSubVectorPanel;
import com.priretec.ui.xmlmenu.wizard.ToolbarWizardCellrenderer;
import com.priretec.ui.xmlmenu.wizard.tree.MenuTreeModel;
import com.priretec.ui.xmlmenu.wizard.tree.SubTreePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Панель для выбора редактируемого меню пользователем.
 */
public class MenuWizardPanel extends JPanel implements TreeModelListener, SubVectorPanelChangeListener, IStateable
{
	private static final long serialVersionUID = -655250563196872523L;

	/**
	 * IStateable-поддержка.
	 */
	protected StateableHolder stateableHolder = new StateableHolder();
	
	/**
	 * Меню, сконфигурированное по умолчанию.
	 */
	private MenuCreator defMenuCreator;
	
	/**
	 * Меню, сконфигурированное пользователем.
	 */
	private MenuCreator userMenuCreator;
	
	/**
	 * Признак изменений настроек пользователя.
	 */
	private boolean menuChanged;

	/* ========================================================================
	 * Настройки оформления главного окна.
	 */
	
	/**
	 * Модель для дерева основного меню, конфигурируемого пользователем.
	 */
	private MenuTreeModel mainMenuModel;

	/**
	 * Панель для отображения дефолтной панели иструментов главного окна,
	 * проецируемой и на панель инетрентов конфигурируемого пользователем.
	 */	
	private SubVectorPanel<XMLMenuElement> mainToolbarPanel;
	
	/**
	 * Панель для отображения дефолтного меню,
	 * проецируемого и на конфигурируемое пользователем.
	 */
	private SubVectorPanel<XMLMenuElement> mainPopupPanel;
	
	/* ========================================================================
	 * Настройки оформления окна редактирования документа.
	 */	

	/**
	 * Модель для дерева основного меню окна редактирования документа,
	 * конфигурируемого пользователем.
	 */
	private MenuTreeModel editFrameMenuModel;
	
	/**
	 * Панель для отображения дефолтной панели иструментов окна редактирования,
	 * проецируемой и на панель инетрентов конфигурируемого пользователем.
	 */
	private SubVectorPanel<XMLMenuElement> editFrameToolbarPanel;
	
	/**
	 * Заголовок вкладки описания настроек для главного окна.
	 */
	private static final String MAIN_TITLE = "Главное окно";
	
	/**
	 * Заголовок вкладки описания настроек для окна редактирования документа.
	 */
	private static final String DOC_TITLE = "Окно редактирования документа";
	
	/**
	 * Titles of the inner tabs, shared by the main window group and the document window group.
	 */
	private static final String MENU_TITLE = "Меню";
	private static final String TOOLBAR_TITLE = "Панель инструментов";
	private static final String POPUP_MENU_TITLE = "Всплывающее меню";
	
	/**
	 * Both files are parsed before any tab is built, because every tab builder reads from both
	 * creators. A missing or unreadable file ends construction with the thrown exception.
	 */
	public MenuWizardPanel(String mainMenuFileName, String userMenuFileName)
			throws Exception
	{
		defMenuCreator = new MenuCreator(new File(mainMenuFileName),
				"com/priretec/courier/image/");
		userMenuCreator = new MenuCreator(new File(userMenuFileName),
				"com/priretec/courier/image/");
		JTabbedPane tabPane = new JTabbedPane();		
		// The two tab builders assign all five model and panel fields. writeUserMenu dereferences
		// each of them, so it relies on this constructor having finished.
		tabPane.addTab(MAIN_TITLE, createMainWindowTab());
		tabPane.addTab(DOC_TITLE, createDocWindowTab());
				
		//настраиваем саму панель
		setLayout(new GridBagLayout());
		// A single cell with both weights at 1 makes the tabbed pane fill the whole panel on
		// resize, keeping a 5-pixel margin.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.weightx = 1;		
		add(tabPane, gbc);
	}
	
	private JComponent createMainWindowTab() throws Exception
	{
		JTabbedPane tabPane = new JTabbedPane();
		
		//меню для главного окна
		mainMenuModel = new MenuTreeModel(
				userMenuCreator.getXmlMenuBar("AppMenu"),
				userMenuCreator.getActionFinder());
		// The user's tree model is built here and passed in; createTreePanel builds the matching
		// default tree itself from the same menu bar name.
		SubTreePanel mainSubTree = createTreePanel("AppMenu", mainMenuModel);
		// Listens on the model the tree panel reports as the user's, so any insert, removal or
		// change made in that tree marks the menu as changed.
		mainSubTree.getUserMenuModel().addTreeModelListener(this);
		tabPane.addTab(MENU_TITLE, mainSubTree);		
		// The suffix keeps this tree's saved state apart from the document window's tree, which is
		// registered as ".DocSubTree".
		stateableHolder.registryStateable(mainSubTree, ".MainSubTree");
		
		//тулбар для главного окна
		XMLActionList defToolbarXMLActionList = getToolbarActionList(
				defMenuCreator, "MainToolBar");
		// Toolbar items are resolved in two steps through getToolbarActionList, because a toolbar
		// element only names the action list that holds its items.
		XMLActionList userToolbarXMLActionList = getToolbarActionList(
				userMenuCreator, "MainToolBar");
		mainToolbarPanel = createSubVectorPanel(defToolbarXMLActionList,
				userToolbarXMLActionList);		
		tabPane.addTab(TOOLBAR_TITLE, mainToolbarPanel);
		
		//всплывающее меню
		XMLActionList avActionList = defMenuCreator
			.getXMLActionList("PopUpMenuActionList");
		// The popup menu uses the action list named directly, with no toolbar lookup in between.
		XMLActionList setActionList = userMenuCreator
			.getXMLActionList("PopUpMenuActionList");
		mainPopupPanel = createSubVectorPanel(avActionList, setActionList);		
		tabPane.addTab(POPUP_MENU_TITLE, mainPopupPanel);
		
		return tabPane;
	}
	
	/**
	 * Left side shows the defaults and right side the user's choice. Each side's elements are
	 * resolved through its own creator's action finder and copied into a new ArrayList for the
	 * panel.
	 */
	private SubVectorPanel<XMLMenuElement> createSubVectorPanel(
			XMLActionList defXMLActionList, XMLActionList userXMLActionList)
	{
		SubVectorPanel<XMLMenuElement> result = new EditableSubVectorPanel(
			"По умолчанию",
			new ArrayList<XMLMenuElement>(
					defXMLActionList.getXMLActions(
							defMenuCreator.getActionFinder())),
			"Выбранные пользователем",			
			new ArrayList<XMLMenuElement>(
					userXMLActionList.getXMLActions(
							userMenuCreator.getActionFinder())));
		result.setCellRenderer(new ToolbarWizardCellrenderer());
		// Moving items between the two lists fires selectedChanged, which marks the menu as
		// changed.
		result.addSelectedChangeListener(this);
		return result;
	}
	
	/**
	 * Mirrors createMainWindowTab for the document editing window, without a popup menu tab.
	 */
	private JComponent createDocWindowTab()
	{
		JTabbedPane tabPane = new JTabbedPane();
		
		//меню для окна редактирования документа
		editFrameMenuModel = new MenuTreeModel(
				userMenuCreator.getXmlMenuBar("EditFrameMenu"),
				userMenuCreator.getActionFinder());
		SubTreePanel docSubTree = createTreePanel(
				"EditFrameMenu", editFrameMenuModel);
		docSubTree.getUserMenuModel().addTreeModelListener(this);		
		tabPane.addTab(MENU_TITLE, docSubTree);
		stateableHolder.registryStateable(docSubTree, ".DocSubTree");
		
		//тулбар для окна редактирования
		XMLActionList defToolbarXMLActionList = getToolbarActionList(
				defMenuCreator, "EditFrameToolBar");
		XMLActionList userToolbarXMLActionList = getToolbarActionList(
				userMenuCreator, "EditFrameToolBar");
		editFrameToolbarPanel = createSubVectorPanel(defToolbarXMLActionList,
				userToolbarXMLActionList);		
		tabPane.addTab(TOOLBAR_TITLE, editFrameToolbarPanel);

		return tabPane;
		
	}
	
	private SubTreePanel createTreePanel(
			String menuBarName, MenuTreeModel setModel)
	{
		// The default tree is built from defMenuCreator and placed on the left of the panel, with
		// the caller's user model on the right.
		MenuTreeModel avModel = new MenuTreeModel(
				defMenuCreator.getXmlMenuBar(menuBarName),
				defMenuCreator.getActionFinder());
		return new SubTreePanel(
				"Меню по умолчанию", avModel, false,
				"Меню пользователя", setModel, true);
	}
	
	/**
	 * Запись пользовательских настроек.
	 * @throws Exception ошибка записи пользовательских настроек
	 */
	public void writeUserMenu() throws Exception
	{
		// Nothing is written unless some change event arrived after construction. The flag is not
		// cleared here, so later calls write again.
		if (menuChanged)
		{
			//1. Записыем данные из дерева
			userMenuCreator.setMenuBar(
					mainMenuModel.getXMLMenuBar(
							userMenuCreator.getActionFinder()));			
			// Both edited menu bars, main and document window, are handed to the user creator in
			// turn, each rebuilt through the user's action finder.
			userMenuCreator.setMenuBar(editFrameMenuModel.getXMLMenuBar(
					userMenuCreator.getActionFinder()));			

			//2. Записываем панели инструментов
			XMLActionList mainToolbarActionList = getToolbarActionList(
					userMenuCreator, "MainToolBar");
			// The user's toolbar action list object has its actions replaced by the right-hand
			// list of the matching panel.
			mainToolbarActionList.setXMLActions(
					mainToolbarPanel.getSelectedElements());
			
			//3. Записываем выпадающие списки
			XMLActionList popupActionList = userMenuCreator.getActionFinder()
					.findXMLActionList("PopUpMenuActionList");
			// The popup list is looked up by name through the action finder, matching how it was
			// read in createMainWindowTab.
			popupActionList.setXMLActions(mainPopupPanel.getSelectedElements());
			
			//4. Записываем тулбар для окна редактирования документа
			XMLActionList editFrameToolbarActionList = getToolbarActionList(
					userMenuCreator, "EditFrameToolBar");
			editFrameToolbarActionList.setXMLActions(
					editFrameToolbarPanel.getSelectedElements());
			
			//5. Записываем в файл
			userMenuCreator.writeXML();
		}
	}

	private XMLActionList getToolbarActionList(
			MenuCreator menuCreator, String toolbarName)
	{
		XMLToolBar mainToolBar = menuCreator.getXMLToolBar(toolbarName);
		// For example, "MainToolBar" yields a toolbar element, whose action list name is then
		// looked up to get the list of its items.
		return menuCreator.getActionFinder().findXMLActionList(
				mainToolBar.getActionListName());
	}

	/* =========================================================================
	 * Реализация интерфейса TreeModelListener.
	 */
	
	@Override
	public void treeNodesChanged(TreeModelEvent evt)
	{
		// The event contents are ignored; any tree change only raises the flag.
		menuChanged = true;
	}

	@Override
	public void treeNodesInserted(TreeModelEvent evt)
	{
		menuChanged = true;
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent evt)
	{
		menuChanged = true;
	}

	@Override
	public void treeStructureChanged(TreeModelEvent evt)
	{
		menuChanged = true;
	}

	/* =========================================================================
	 * Реализация интерфейса SubVectorPanelChangeListener.
	 */
	
	public void selectedChanged(SubVectorPanelChangeEvent evt)
	{
		// Any change to a selection panel marks the settings as changed, just like tree edits.
		menuChanged = true;
	}
	

	/* =========================================================================
	 * Методы интерфейса IStateable:
	 */
	
	@Override
	public void saveState(Properties prop, String part)
	{
		// Covers only what is registered in the holder, which here is the two tree panels added by
		// the tab builders.
		stateableHolder.saveState(prop, part);
	}

	@Override
	public void restoreState(Properties prop, String part)
	{
		// Registration happens during construction, so restoring is meaningful only on a fully
		// built panel.
		stateableHolder.restoreState(prop, part);
	}

}
