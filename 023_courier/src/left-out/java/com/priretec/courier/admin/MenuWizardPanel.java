/*
 * Builds a two-tab editor that shows a default menu setup beside a user's own, for the main window
 * and for the document-editing window. The constructor loads both menu files into MenuCreator
 * objects, then the tab builders read menu bars, toolbars and action lists from them. Each tab
 * builder pairs a SubTreePanel for the menu bar with EditableSubVectorPanel lists, and registers
 * this panel as a listener on each of them. Any edit event sets menuChanged, and writeUserMenu
 * writes the user file only when that flag is set. saveState and restoreState use the tree panels,
 * so they need a fully constructed instance.
 */
package com.priretec.courier.admin;

import com.priretec.ui.IStateable;
import com.priretec.ui.SubVectorPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.ui.xmlmenu.main.XMLActionList;
import com.priretec.ui.xmlmenu.main.XMLToolBar;
import com.priretec.ui.xmlmenu.wizard.EditableSubVectorPanel;
import com.priretec.ui.xmlmenu.wizard.ToolbarWizardCellrenderer;
import com.priretec.ui.xmlmenu.wizard.ToolbarWizardModel;
import com.priretec.ui.xmlmenu.wizard.tree.SubTreePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Конструктор меню и панелей инструментов. Реализован в виде вкладки
 *
 */
public class MenuWizardPanel extends JPanel implements TreeModelListener, SubVectorPanelChangeListener, IStateable
{
    /**
     * Entries are read from both creators, but writeXML is called only on userMenuCreator.
     */
    private MenuCreator defMenuCreator;
    private MenuCreator userMenuCreator;

    /**
     * Панель для настройки основного меню
     */
    private SubTreePanel mainSubTree;
    /**
     * Панель для настройки меню окна редактирования документа
     */
    private SubTreePanel docSubTree;

    private ToolbarWizardCellrenderer listCellrenderer;

    /**
     * Any tree-model or selection event sets this to true, and nothing in this class resets it, so
     * every writeUserMenu call after the first edit writes the file.
     */
    private boolean menuChanged;

    public MenuWizardPanel(String mainMenuFileName, String userMenuFileName) throws Exception
    {
        // Both files must be parsed before the tabs are built, because createMainWindowTab and
        // createDocWindowTab read from these two creators.
        this.defMenuCreator=new MenuCreator(new File(mainMenuFileName));
        this.userMenuCreator=new MenuCreator(new File(userMenuFileName));

        // One renderer instance is shared by every list panel in both tabs.
        this.listCellrenderer=new ToolbarWizardCellrenderer();

        JTabbedPane tabPane = new JTabbedPane();
        tabPane.addTab(MAIN_TITLE, createMainWindowTab());
        tabPane.addTab(DOC_TITLE, createDocWindowTab());

        this.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets=new Insets(5,5,5,5);
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.weighty=1.0;
        gbc.weightx=1.0;
        this.add(tabPane, gbc);
    }

    private JComponent createMainWindowTab() throws Exception
    {
        JTabbedPane tabPane = new JTabbedPane();

        mainSubTree=new SubTreePanel(
            "Меню по умолчанию", "Меню пользователя",
            defMenuCreator.getXmlMenuBar("AppMenu"), false,
            userMenuCreator.getXmlMenuBar("AppMenu"), true);
        // Only the user-side tree model is listened to, so only edits to the user menu mark the
        // menu as changed.
        mainSubTree.getUserMenuModel().addTreeModelListener(this);
        
        XMLToolBar mainXmlToolBar = defMenuCreator.getXMLToolBar("MainToolBar");
        XMLToolBar userXmlToolBar = userMenuCreator.getXMLToolBar("MainToolBar");
        // The default side gets an empty DefaultListModel, while the user side wraps the user
        // toolbar in a ToolbarWizardModel. Both action lists are passed as fresh ArrayList copies.
        SubVectorPanel mainSubPanel=new EditableSubVectorPanel(
            "По умолчанию", "Выбранные пользователем",
            new DefaultListModel(), new ToolbarWizardModel(userXmlToolBar),
            new ArrayList(mainXmlToolBar.getXMLActions()),
            new ArrayList(userXmlToolBar.getXMLActions()));
        mainSubPanel.setCellRenderer(listCellrenderer);
        mainSubPanel.addSelectedChangeListener(this);

        XMLActionList avActionList=defMenuCreator.getXMLActionList("PopUpMenuActionList");
        XMLActionList setActionList=userMenuCreator.getXMLActionList("PopUpMenuActionList");
        List avList=new ArrayList(avActionList.getXMLActions());
        List setList=new ArrayList(setActionList.getXMLActions());
        // Unlike the toolbar panel, both sides here wrap their action lists in a
        // ToolbarWizardModel, each read under the key "PopUpMenuActionList".
        SubVectorPanel popUpSubPanel=new EditableSubVectorPanel(
            "По умолчанию", "Выбранные пользователем",
            new ToolbarWizardModel(avActionList),
            new ToolbarWizardModel(setActionList),
            avList, setList);
        popUpSubPanel.setCellRenderer(listCellrenderer);
        popUpSubPanel.addSelectedChangeListener(this);

        tabPane.addTab(MENU_TITLE, mainSubTree);
        tabPane.addTab(TOOLBAR_TITLE, mainSubPanel);
        tabPane.addTab(POPUP_MENU_TITLE, popUpSubPanel);

        return tabPane;
    }
    
    /**
     * Follows the same steps as the main-window tab, but uses the "EditFrameMenu" and
     * "EditFrameToolBar" keys and adds no popup-menu tab.
     */
    private JComponent createDocWindowTab() throws Exception
    {
        JTabbedPane tabPane = new JTabbedPane();
        
        docSubTree=new SubTreePanel(
            "Меню по умолчанию", "Меню пользователя",
            defMenuCreator.getXmlMenuBar("EditFrameMenu"), false,
            userMenuCreator.getXmlMenuBar("EditFrameMenu"), true);
        docSubTree.getUserMenuModel().addTreeModelListener(this);
        
        XMLToolBar mainXmlToolBar = defMenuCreator.getXMLToolBar("EditFrameToolBar");
        XMLToolBar userXmlToolBar = userMenuCreator.getXMLToolBar("EditFrameToolBar");
        SubVectorPanel docSubPanel=new EditableSubVectorPanel(
            "По умолчанию", "Выбранные пользователем",
            new DefaultListModel(), new ToolbarWizardModel(userXmlToolBar),
            new ArrayList(mainXmlToolBar.getXMLActions()),
            new ArrayList(userXmlToolBar.getXMLActions()));
        docSubPanel.setCellRenderer(listCellrenderer);
        docSubPanel.addSelectedChangeListener(this);
        
        tabPane.addTab(MENU_TITLE, docSubTree);
        tabPane.addTab(TOOLBAR_TITLE, docSubPanel);
        
        return tabPane;
    }

    /**
     * With no edit event since construction, nothing is written. Any exception from writeXML is
     * passed to the caller.
     */
    public void writeUserMenu() throws Exception
    {
        if(menuChanged)
        {
          userMenuCreator.writeXML();
        }
    }

    /**
     * All four tree-model callbacks ignore the event details and only raise the changed flag.
     */
    public void treeNodesChanged(TreeModelEvent evt)
    {
      menuChanged=true;
    }

    public void treeNodesInserted(TreeModelEvent evt)
    {
      menuChanged=true;
    }

    public void treeNodesRemoved(TreeModelEvent evt)
    {
      menuChanged=true;
    }

    public void treeStructureChanged(TreeModelEvent evt)
    {
      menuChanged=true;
    }

    /**
     * Fired by each of the list panels this panel was added to through addSelectedChangeListener.
     */
    public void selectedChanged(SubVectorPanelChangeEvent evt)
    {
      menuChanged=true;
    }

    /**
     * Only the two tree panels keep state here. Each gets its own key prefix, so a part of "Dlg"
     * gives "Dlg.MainSubTree" and "Dlg.DocSubTree".
     */
    public void saveState(Properties prop, String part)
    {
      mainSubTree.saveState(prop, part+".MainSubTree");
      docSubTree.saveState(prop, part+".DocSubTree");
    }

    public void restoreState(Properties prop, String part)
    {
      mainSubTree.restoreState(prop, part+".MainSubTree");
      docSubTree.restoreState(prop, part+".DocSubTree");
    }

    private static final String MAIN_TITLE="Главное окно";
    private static final String DOC_TITLE="Окно редактирования документа";
    private static final String MENU_TITLE="Меню";
    private static final String TOOLBAR_TITLE="Панель инструментов";
    private static final String POPUP_MENU_TITLE="Всплывающее меню";
}
