/*
 * Connects the main window to the menus, toolbar and actions defined in an XML menu config, and
 * keeps their lists, enable states and saved settings up to date. initMenuCreator loads the config
 * into menuComponentsHolder, which most other methods read, so it has to run before them.
 * initMenuBar and initManagers then create the menu bar and the grouping manager, which
 * addAdminMenu and the state methods use. performVariousSets fills multi-actions with lists built
 * from document types, sign keys, a tools file and dictionaries, and enableActions sets enable
 * states and handler arguments after a menu build. Settings are stored in a Properties object
 * under keys of the form "part.name", and folder selection events rebuild the move action's list.
 */
package com.priretec.courier.app;

import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.ChecksDocGroupParser;
import com.priretec.courier.doc.DocGroupParser;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.grouping.GroupingMenuManager;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.sml.SMLManager;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.qref.QuickReferens;
import com.priretec.script.ext.ToolsConfig;
import com.priretec.ui.AdvancedMenu;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.LAFMenuManager;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.table.NavigationPanel;
import com.priretec.ui.xmlmenu.IXMLMenuSupport;
import com.priretec.ui.xmlmenu.action.HandledAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.ConfigProp;
import com.priretec.util.NamedGroup;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 Класс для обработки меню и компонентов, имеющих действия (actions), и их состояния.
 */
public class MainFrameActionController implements IMainFrameConstants, IXMLMenuSupport,
                                    FolderSelectionListener
{
// Constants ------------------------------
    public static final String GROUPING_MENU_MANAGER_ID = "MainFrameGroupingMenuManager";

// Variables -------------------------------
    private final MainFrame mainFrame;
    /**
     * Null until initMenuCreator runs, and almost every lookup method dereferences it, so calling
     * them earlier throws NullPointerException.
     */
    private MenuComponentsHolder menuComponentsHolder;
    /**
     * Created once with the controller and reused to fill the move, report, import and export
     * actions.
     */
    private ActionListFiller filler = new ActionListFiller();

    /**
     * Set by initMenuBar; addAdminMenu and initManagers may add menus to it, so initMenuBar must
     * run before them.
     */
    private JMenuBar menuBar;
    /**
     * Created by initManagers; the save, restore and fireGroupingsChanged methods check for null,
     * so before that they skip grouping state.
     */
    private GroupingMenuManager groupingMenuManager;
    /**
     * Set through setNavigationPanel; enableActions dereferences it when StepAction is a
     * MultiAction, so it must be set first.
     */
    private NavigationPanel navigation;

// Public Methods ---------------------------
    /**
     Конструктор.
     @param mainFrame главное окно приложения
     */
    public MainFrameActionController(MainFrame mainFrame)
    {
        this.mainFrame = mainFrame;
    }

    /**
     После определения списков действий производятся установки доступности
     для различных действий, "сломанные" действия пытаются починиться (для обработчиков).
     Для правильной работы меню желательно запускать этот метод после
     каждой сборки меню.
     */
    void enableActions()
    {
        // The step dropdown shows the navigation panel's own actions as its list.
        Action stepAction = mainFrame.getAction("StepAction");
        if (stepAction instanceof MultiAction)
            ((MultiAction)stepAction).setActionList(navigation.getActions());

        // With no current user, the import action and the admin menu are left as they are.
        User user = User.getCurrentUser();
        if (user != null)
        {
            mainFrame.getAction("ImportAction").setEnabled(true);//true any user can to do import
            // Each call for an admin appends another separator and admin item to the setup menu,
            // so calling it again without rebuilding the menu adds them twice.
            addAdminMenu(user.isAdmin());
        }

        // Починка действия пользовательского меню
        Class[] handClasses = new Class[] {Window.class, Properties.class};
        // Handler arguments line up with handClasses by position: the window, then its state
        // holder; the cast below throws ClassCastException if UserMenuAction is not a
        // HandledAction.
        Object[] objects = new Object[] {mainFrame, mainFrame.getStateHolder()};
        HandledAction action = (HandledAction)getAction("UserMenuAction");
        action.setHandlerArgs(handClasses, objects);

        initHelp();
    }

    private void addAdminMenu(boolean isUserAdmin)
    {
        // Null when the config has no SetupMenu, in which case a new "Настройки" menu is appended
        // to the menu bar.
        JMenu setup = menuComponentsHolder.getMenu("SetupMenu");

        Action admin = mainFrame.getAction("AdminAction");
        if (admin != null)
            admin.setEnabled(isUserAdmin);

        if (setup == null)
        {
            setup = new AdvancedMenu("Настройки");
            menuBar.add(setup);
        }

        // Non-admins only get the action disabled; the menu item itself is added for admins only.
        if (isUserAdmin)
        {
            setup.addSeparator();
            setup.add(admin);
        }
    }

    private void initHelp()
    {
        Action action = mainFrame.getAction("HelpAction");
        if (action instanceof HandledAction)
        {
            // The help handler receives the window as IActionAccess and the fixed key "HelpSet".
            Class[] hclasses = new Class[] {IActionAccess.class, String.class};
            Object[] hargs = new Object[] {mainFrame, "HelpSet"};
            ((HandledAction)action).setHandlerArgs(hclasses, hargs);
        }
    }

    public void initMenuCreator(File configFile) throws Exception
    {
        // Every component created from the config receives the main frame as its IActionAccess
        // argument.
        MenuCreator menuCreator = MenuCreator.getInstance(configFile);
        menuComponentsHolder = menuCreator.getMenuComponentsHolder();
        menuComponentsHolder.initComponents(new Class[] {IActionAccess.class}, new Object[] {mainFrame});
    }

    /**
     Holder для пунктов меню, действий и панелей инструментов.
     Возвращает элементы по их id, зафиксированном в xml файле настройки меню.
     @return MenuComponentsHolder заполненный Класс-коллекция для хранения меню, панелей инструментов и действий.
     */
    MenuComponentsHolder getMenuComponentsHolder()
    {
        return menuComponentsHolder;
    }

    Action getAction(String name)
    {
        // The main frame is passed along with the id, so actions are resolved for this window.
        return menuComponentsHolder.getAction(mainFrame, name);
    }

    ActionList getActionList(String name)
    {
        return menuComponentsHolder.getActionList(name);
    }

    HandledMultiAction getHandledMultiAction(String name)
    {
        Object action = menuComponentsHolder.getAction(mainFrame, name);
        if (!(action instanceof HandledMultiAction))
        {
            // The placeholder is enabled, has an empty action list and takes the frame as its only
            // handler argument, so later calls on it work normally.
            Class[] hclasses = new Class[] {IActionAccess.class};
            Object[] hargs = new Object[] {mainFrame};
            action = new HandledMultiAction(name, "Пустое действие",
                "Замена незарегистрированого действия", true, new ActionList(), null, null, hclasses, hargs);
        }
        // Never returns null. An id that is not registered, or not a HandledMultiAction, gets a
        // new empty HandledMultiAction on every call, so anything set on it is lost.
        return (HandledMultiAction)action;
    }

    /**
     * With part "Main", keys come out as "Main.ToolBar.ShowTexts", "Main.NewAction" and so on; the
     * toolbar values come from IconToolBar's static defaults, not from the checkboxes.
     */
    public void saveActionStates(Properties prop, String part)
    {
        // Состояния кнопок на панели инструментов
        boolean show = IconToolBar.getDefaultShowTexts();
        prop.setProperty(getStateKey(part, "ToolBar.ShowTexts"), Boolean.toString(show));

        boolean large = IconToolBar.getDefaultLargeIcons();
        prop.setProperty(getStateKey(part, "ToolBar.LargeIcons"), Boolean.toString(large));

        prop.setProperty(getStateKey(part, "Session.ShowDocCount"), Boolean.toString(Session.isShowDocCount()));

        HandledMultiAction action = getHandledMultiAction("NewAction");
        action.saveState(prop, getStateKey(part, "NewAction"));

        action = getHandledMultiAction("AddSignAction");
        action.saveState(prop, getStateKey(part, "AddSignAction"));

        action = getHandledMultiAction("DelSignAction");
        action.saveState(prop, getStateKey(part, "DelSignAction"));

        action = getHandledMultiAction("ExportAction");
        action.saveState(prop, getStateKey(part, "ExportAction"));

        action = getHandledMultiAction("ImportAction");
        action.saveState(prop, getStateKey(part, "ImportAction"));

        // Grouping state is skipped until initManagers has created the manager.
        if (groupingMenuManager != null)
            groupingMenuManager.saveState(prop, getStateKey(part, "GroupingMenu"));
    }

    private String getStateKey(String part, String actionName)
    {
        // Builds part + "." + actionName, so "Main" and "NewAction" give "Main.NewAction"; a null
        // part makes the StringBuffer constructor throw NullPointerException.
        return new StringBuffer(part).append('.').append(actionName).toString();
    }

    void restoreActionStates(Properties prop, String part)
    {
        // Uses the same keys as saveActionStates, so the same part string must be passed to both.
        HandledMultiAction action = getHandledMultiAction("NewAction");
        action.restoreState(prop, getStateKey(part, "NewAction"));

        action = getHandledMultiAction("AddSignAction");
        action.restoreState(prop, getStateKey(part, "AddSignAction"));

        action = getHandledMultiAction("DelSignAction");
        action.restoreState(prop, getStateKey(part, "DelSignAction"));

        action = getHandledMultiAction("ExportAction");
        action.restoreState(prop, getStateKey(part, "ExportAction"));

        action = getHandledMultiAction("ImportAction");
        action.restoreState(prop, getStateKey(part, "ImportAction"));

        if (groupingMenuManager != null)
            groupingMenuManager.restoreState(prop, getStateKey(part, "GroupingMenu"));

        // A missing key defaults to true for both toolbar texts and large icons; the value is
        // applied to the toolbar defaults and then copied to the matching checkbox.
        boolean show = ConfigProp.getProperty(prop, getStateKey(part, "ToolBar.ShowTexts"), true);
        IconToolBar.setDefaultShowTexts(show);
        restoreCheckBoxMenuItem(show, "ButtonLabel");

        boolean large = ConfigProp.getProperty(prop, getStateKey(part, "ToolBar.LargeIcons"), true);
        IconToolBar.setDefaultLargeIcons(large);
        restoreCheckBoxMenuItem(large, "LargeIcon");

        // The doc count flag is not read from prop; the checkbox simply shows Session's current
        // value.
        restoreCheckBoxMenuItem(Session.isShowDocCount(), "ShowDocCount");

        // A missing key gives Boolean.valueOf(null), which is false, so tooltips are switched off
        // and the checkbox is cleared.
        boolean showToolTips = Boolean.valueOf((String)prop.get(getStateKey(part, "ToolTipManagerEnable")));
        ToolTipManager.sharedInstance().setEnabled(showToolTips);
        restoreCheckBoxMenuItem(showToolTips, "ToolTip");
    }

    JMenuBar getMenuBar(String menuBarName)
    {
        return menuComponentsHolder.getMenuBar(menuBarName);
    }

    IconToolBar getToolBar()
    {
        // Throws ClassCastException if the config defines MainToolBar as a different toolbar type.
        return (IconToolBar)menuComponentsHolder.getToolBar("MainToolBar");
    }

    public JMenu getMenu(String menuName)
    {
        return menuComponentsHolder.getMenu(menuName);
    }

    public void folderSelectionChanged(FolderSelectionEvent evt)
    {
        // The event source is the selected folder; a null source leaves the move action unchanged.
        if (evt.getSource()!= null)
        {
            // If MoveAction is not registered, the placeholder returned here is filled and then
            // discarded.
            HandledMultiAction moveAction = getHandledMultiAction("MoveAction");
            filler.moveActionSetup(mainFrame, (Folder)evt.getSource(), moveAction);
        }
    }

    private JCheckBoxMenuItem  getMenuItem(String labelMenuitem)
    {
        // Throws ClassCastException when the id names an item that is not a checkbox; both callers
        // catch it.
        return (JCheckBoxMenuItem)menuComponentsHolder.getMenuItem(labelMenuitem);
    }

    void performVariousSets(ConfigProp props) throws Exception
    {
        // Any exception from building the document-type lists propagates and stops the steps that
        // follow.
        createDocTypes(props);

        Action action = getAction("SendMessageAction");
        // Sending messages is enabled only while SML work is on.
        if (action != null)
            action.setEnabled(SMLManager.getInstance().isWorkWithSML());

        setupSignActions();
        HandledMultiAction toolAction = getHandledMultiAction("ToolsAction");
        loadServiceToolMenu(toolAction, props);
        setupDictionaryMenu();
        filler.reportsSetup(mainFrame, getMenu("ReportMenu"));
        filler.setupImportSystems(mainFrame, getHandledMultiAction("ImportAction"));
        filler.setupExportSystems(mainFrame, getHandledMultiAction("ExportAction"));

        // The copy dropdown takes its list from CopyActionList and is told not to remember the
        // last chosen entry.
        action = getAction("MultiCopyAction");
        if (action instanceof MultiAction)
        {
            ((MultiAction)action).setActionList(getActionList("CopyActionList"));
            ((MultiAction)action).setRememberCurrentAction(false);
        }
    }

    void createDocTypes(ConfigProp props) throws Exception
    {
        // "System" types are dropped, and only types that have a check group are offered for check
        // setup.
        List typeList = DocType.getTypeList();
        typeList = DocType.dropTypesFromList(typeList, new String[] {"System"});
        List inTypeList = new ArrayList();
        Iterator it = typeList.iterator();
        while (it.hasNext())
        {
            DocType type = (DocType)it.next();
            if (CheckGroup.isCheckGroupExist(type))
                inTypeList.add(type);
        }
        ChecksDocGroupParser checksDocGroupParser = new ChecksDocGroupParser();
        List groups = checksDocGroupParser.parseDocGroups(inTypeList);
        getHandledMultiAction("SetupChecksAction").setObjectList(groups);

        DocGroupParser docGroupParser = new DocGroupParser();
        typeList = DocType.getTypeList();
        // Only Output and InputOutput types feed the new-document and fill-setup menus.
        typeList = DocType.leaveTypesInList(typeList, new String[] {"Output", "InputOutput"});
        // ShowNotDescribedTypes, default false, decides whether undescribed types are included in
        // the new-document menu.
        groups = docGroupParser.parseDocGroups(typeList,
            props.getProperty("ShowNotDescribedTypes", false));
        HandledMultiAction newAction = getHandledMultiAction("NewAction");
        newAction.setObjectList(groups);

        // Для алгоритмов заполнения при копировании и создании
        groups = docGroupParser.parseDocGroups(typeList);
        // Each call rewrites the NamedGroup contents in place, and both calls get the same groups
        // list.
        getHandledMultiAction("SetupOnCopyAction").setObjectList(getFillTypes(groups, "Copy"));
        getHandledMultiAction("SetupOnCreateAction").setObjectList(getFillTypes(groups, "New"));
    }

    /**
     * Walks the tree recursively: every NamedGroup is kept, even if it ends up empty, with its
     * contents replaced by the filtered sublist, and a DocType is kept only if it has a fill group
     * of fillKind. For example, group [A, B] where only A has a "Copy" fill becomes group [A].
     */
    private List getFillTypes(List fullList, String fillKind)
    {
        List retTypeList = new ArrayList();
        Iterator it = fullList.iterator();
        while (it.hasNext())
        {
            Object obj = it.next();
            if (obj instanceof NamedGroup)
            {
                NamedGroup ngr = (NamedGroup)obj;
                ngr.setGroup(getFillTypes(ngr.getGroup(), fillKind));
                retTypeList.add(ngr);
            }
            else
            {
                DocType type = (DocType)obj;
                if (FillGroup.isFillGroupExist(type, fillKind))
                    retTypeList.add(type);
            }
        }
        return retTypeList;
    }

    void setupSignActions() throws Exception
    {
        HandledMultiAction addSignAction = getHandledMultiAction("AddSignAction");
        HandledMultiAction delSignAction = getHandledMultiAction("DelSignAction");

        // One key list is shared by the add, delete and common add sign actions.
        List keys = SignKey.getCurrentAccessibleSignKeys();
        addSignAction.setObjectList(keys);
        delSignAction.setObjectList(keys);
        getHandledMultiAction("CommonAddSignAction").setObjectList(keys);
        // Works on a clone, so the list is changed only through setActionList; a null entry is
        // inserted before DelAllSignAction only when the list already has entries.
        ActionList actList = (ActionList)delSignAction.getActionList().clone();
        if (actList.size() > 0)
            actList.addAction(null);
        actList.addAction(getAction("DelAllSignAction"));
        delSignAction.setActionList(actList);
    }

    private void loadServiceToolMenu(HandledMultiAction toolAction, Properties prop)
    {
        if (toolAction != null)
        {
            boolean enableAction = true;
            // The default path is relative to the working directory.
            File file = new File(prop.getProperty("Service.Tool","Config/tools.xml"));
            if (file.exists())
            {
                try
                {
                    ToolsConfig toolConfig = new ToolsConfig(file);
                    List tools = toolConfig.getToolsList();
                    // Enabled only when the file lists at least one tool; if the file is missing,
                    // the action stays enabled and keeps its current list.
                    enableAction = !tools.isEmpty();
                    toolAction.setObjectList(tools);
                }
                catch (Exception ex)
                {
                    // A load failure disables the action and shows the file name with the
                    // exception.
                    enableAction = false;
                    MsgBox.showErrorMessage(mainFrame.getParentComponent(),
                        new StringBuffer("Ошибка при загрузке конфигурационного файла ")
                        .append(file).append(": ").toString(), ex);
                }
            }
            toolAction.setEnabled(enableAction);
        }
    }

    void setupDictionaryMenu()
    {
        getHandledMultiAction("DictAction").setObjectList(QuickReferens.getSortedDictionaryVector());
        // The registry result is cast to List, which throws ClassCastException if it is any other
        // type.
        getHandledMultiAction("RelDictAction").setObjectList((List)DictRegistry.getInstance().getTableListForMenu());
    }

    void initMenuBar()
    {
        // The old menu bar is removed from the layered pane before the new one is installed, so
        // two bars do not show after a rebuild.
        if (menuBar != null)
            mainFrame.getRootPane().getLayeredPane().remove(menuBar);

        menuBar = getMenuBar("AppMenu");
        if (menuBar == null)
            menuBar = new JMenuBar();
        mainFrame.setJMenuBar(menuBar);
    }

    void initToolBar(JPanel mainPanel)
    {
        IconToolBar toolBar = getToolBar();
        if (toolBar != null)
            mainPanel.add(toolBar, BorderLayout.NORTH);
    }

    void initManagers()
    {
        JMenu groupMenu = getMenu("GroupingMenu");
        if (groupMenu == null)
        {
            groupMenu = new AdvancedMenu("Группировка в архиве");
            menuBar.add(groupMenu);
        }
        // A GroupingMenu from the config that is not an AdvancedMenu throws ClassCastException
        // here; the manager is then put into UIManager's global defaults, where any code can fetch
        // it by GROUPING_MENU_MANAGER_ID.
        groupingMenuManager = new GroupingMenuManager((AdvancedMenu)groupMenu);
        UIManager.getDefaults().put(GROUPING_MENU_MANAGER_ID, groupingMenuManager);

        JMenu lafMenu = getMenu("LaFMenu");
        if (lafMenu != null)
        {
            LAFMenuManager lafMenuManager = new LAFMenuManager(mainFrame, lafMenu);
            lafMenuManager.addLAFChangeListener(mainFrame);
        }
    }

    void fireGroupingsChanged(Properties prop)
    {
        if (groupingMenuManager != null)
        {
            // The current grouping state is saved under the fixed key "GroupingMenu", without a
            // part prefix, before setCurrentOrgName and is applied again right after it.
            groupingMenuManager.saveState(prop, "GroupingMenu");
            groupingMenuManager.setCurrentOrgName();
            groupingMenuManager.restoreState(prop, "GroupingMenu");
        }
    }

    void setNavigationPanel(NavigationPanel navigation)
    {
        this.navigation = navigation;
    }

    void enableGatheringActions(boolean gatheringRunned)
    {
        // While gathering runs, only stopping is allowed and select-all is off; an id that is not
        // registered would make getAction's result null here.
        getAction("StopGatheringAction").setEnabled(gatheringRunned);
        getAction("SelectAllAction").setEnabled(!gatheringRunned);
    }

    private void restoreCheckBoxMenuItem(boolean value, String labelMenuitem)
    {
        try
        {
            JCheckBoxMenuItem menuItem = getMenuItem(labelMenuitem);
            if (menuItem != null)
            {
                //Починка обработчика пункта меню-флажка
                Class[] handClasses = new Class[] {IXMLMenuSupport.class};
                Object[] objects = new Object[] {this};
                HandledAction action = (HandledAction)menuItem.getAction();
                action.setHandlerArgs(handClasses, objects);
                // If the item is not a checkbox or its action is not a HandledAction, the
                // ClassCastException is swallowed and the selection is not set.
                menuItem.setSelected(value);
            }
        }
        catch (ClassCastException e) {
            // nothing to do
        }
    }

    private boolean isCheckBoxSelected(String labelMenuitem)
    {
        // Returns false when the item is missing or is not a checkbox.
        boolean result = false;
        try {
            JCheckBoxMenuItem checkBoxMenuItem = getMenuItem(labelMenuitem);
            if (checkBoxMenuItem != null)
                result = checkBoxMenuItem.isSelected();
        }
        catch (ClassCastException e) {
            // nothing to do
        }
        return result;
    }

    void reloadXMLMenu() throws Exception
    {
        // The menu is reloaded first, then the holder is cleared and filled again with the frame
        // as IActionAccess; enable states and handler arguments must then be set again.
        MenuCreator.getInstance().reloadMenu();
        menuComponentsHolder.clearComponents();
        menuComponentsHolder.initComponents(new Class[] {IActionAccess.class}, new Object[] {mainFrame});
    }

    public boolean getToolBarShowTexts()
    {
        // These getters read the checkbox states, not the IconToolBar defaults or the tooltip
        // manager.
        return isCheckBoxSelected("ButtonLabel");
    }

    public boolean getToolBarLargeIcons()
    {
        return isCheckBoxSelected("LargeIcon");
    }

    public boolean getShowToolTips()
    {
        return isCheckBoxSelected("ToolTip");
    }

    public boolean getShowDocCount()
    {
        return isCheckBoxSelected("ShowDocCount");
    }

    Action getCutAction()
    {
        return getAction("EditCutAction");
    }

    Action getCopyAction()
    {
        return getAction("EditCopyAction");
    }

    Action getPasteAction()
    {
        return getAction("EditPasteAction");
    }

    Action getPrintAction()
    {
        return getAction("PrintAction");
    }
}
