package com.priretec.ui.xmlmenu.main;

import com.priretec.ui.AdvancedMenu;
import com.priretec.ui.action.ActionList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Builds menu bars from XML descriptions and records every menu and menu item by name in
 * registries shared by all bars built here. A later component with the same name replaces the
 * earlier entry. setXmlMenuBars must be called before any lookup or setXmlMenuBar.
 */
public class MenuBarFactory {
    // Карта с XML-описаниями панелей меню
    private Map<String, XMLMenuBar> xmlMenuBars;
    // Карта с описаниями стилей меню панелей меню
    private Map<String, XMLMenuStyle> xmlStyleMap;
    // Карта меню, которые используются всеми ГИП приложения
    private Map<String, JMenu> menuMap = new LinkedHashMap<String, JMenu>(5);
    // Карта элементов меню, которые используются всеми ГИП приложения
    private Map<String, JMenuItem> menuItemMap =
        new LinkedHashMap<String, JMenuItem>(5);
    
    /**
     * @param  barID id описания панели меню
     * @param  actionFinder прослушиватель событий на активных действиях
     * @return созданная панель меню
     */
    JMenuBar findMenuBar(String barID, IActionFinder actionFinder) {
        // Null when the id is unknown, and also when the bar description has no children.
        XMLMenuBar xmlMenuBar = xmlMenuBars.get(barID);
        JMenuBar result = null;

        if (xmlMenuBar != null) {
            result = getMenuBar(xmlMenuBar, actionFinder);
        }
        return result;
    }

    void setXmlMenuBars(Map<String, XMLMenuBar> xmlMenuBars) {
        this.xmlMenuBars = xmlMenuBars;
    }

    Map<String, XMLMenuBar> getXmlMenuBars() {
        return xmlMenuBars;
    }

    void setXmlStyleMap(Map<String, XMLMenuStyle> xmlStyleMap) {
        this.xmlStyleMap = xmlStyleMap;
    }

    /**
     * Метод для создания из XML описания свойств меню панелей меню
     * 
     * @param xmlMenuBar {@link XMLMenuBar} элемент из XML-файла описания меню
     * @param actionFinder прослушиватель событий на активных действиях
     * @return полностью загруженная панель меню из XML
     */
    private JMenuBar getMenuBar(XMLMenuBar xmlMenuBar,
                                IActionFinder actionFinder) {        
        JMenuBar menuBar = null;
        List<XMLMenuElement> xmlMenuList = xmlMenuBar.getChildList();
        // A bar without menus yields null rather than an empty JMenuBar.
        if (xmlMenuList != null && xmlMenuList.size() != 0) {
            menuBar = new JMenuBar();
            menuBar.setName(xmlMenuBar.getId());

            for (XMLMenuElement menu : xmlMenuList) {
                // Every top-level child is cast to XMLMenu, so any other element type here throws
                // ClassCastException.
                menuBar.add(getMenuComponent((XMLMenu)menu, null, actionFinder));
            }
        }
        return menuBar;
    }

    /**
     * Метод для получения JMenu и JMenuItem из их XML-элемета
     * 
     * @param xmlMenu XML-элемент меню
     * @param parent родительское меню
     * @param actionFinder прослушиватель событий на активных действиях
     * @return созданное меню
     */
    private JComponent getMenuComponent(XMLMenu xmlMenu, JMenu parent,
                                            IActionFinder actionFinder) {
        
        AdvancedMenu menu = new AdvancedMenu(xmlMenu.getLabel());
        if (xmlMenu.getMnemonic() != null &&
            xmlMenu.getMnemonic().length() != 0) {
            // Only the first character of the mnemonic is used.
            menu.setMnemonic(xmlMenu.getMnemonic().charAt(0));
            // The underline goes under the first case-sensitive occurrence in the label. If the
            // character is absent, indexOf gives -1 and nothing is underlined. For example, label
            // "File" with mnemonic "i" gives index 1.
            menu.setDisplayedMnemonicIndex(menu.getText().indexOf(xmlMenu.getMnemonic().charAt(0)));
        }
        menu.setEnabled(true);
        menu.setName(xmlMenu.getId());
        menu.setToolTipText(xmlMenu.getTooltip());
        
        // Registered before its children are built, so the LinkedHashMap lists a parent ahead of
        // its submenus.
        registerMenu(xmlMenu.getId(), menu);
        
        // Применяем стиль к меню, если стиль имеется и он не пустой
        if (xmlStyleMap != null && xmlMenu.getStyleName() != null &&
            xmlMenu.getStyleName().length() != 0) {
            // A style name that is missing from the map is ignored silently.
            XMLMenuStyle style = xmlStyleMap.get(xmlMenu.getStyleName());
            if (style != null) {
                menu.setBackground(style.getBackgroundColor());
                menu.setForeground(style.getForegroundColor());
                menu.setFont(style.getFont());            
                menu.setBorder(style.getBorder());
            }
        }
        
        // добавляем к меню все его действия
        ActionList actionList = null;
        if (xmlMenu.getActionListName() != null &&
            xmlMenu.getActionListName().length() != 0) {
            actionList = actionFinder.findActionList(xmlMenu.getActionListName());
        }
        if (actionList != null) {
            // The list's actions are added before the child elements, so they appear above
            // submenus and groups.
            actionList.addToMenu(menu);            
        }

        // Добавление дочерних данных меню
        List<XMLMenuElement> childList = xmlMenu.getChildList();
        createChilds(menu, actionFinder, childList);
        
        // Only nested menus attach themselves here. Top-level menus are added by getMenuBar from
        // the return value.
        if (parent != null) {
            parent.add(menu);
        }
        return menu;
    }

    /**
     * Метод для создания дочерних объектов меню
     * @param parent родительское меню
     * @param actionFinder прослушиватель событий на активных действиях
     * @param childList список дочерних объектов меню
     */
    private void createChilds(JMenu parent, 
                              IActionFinder actionFinder, 
                              List<XMLMenuElement> childList) {
        if (childList != null) {
            for (XMLMenuElement element : childList) {
                if (element instanceof XMLMenu) {
                    getMenuComponent((XMLMenu)element,
                                     parent, actionFinder);
                } else if (element instanceof XMLMenuGroup) {
                    getMenuGroupComponent((XMLMenuGroup)element, parent, 
                                         actionFinder);
                } else if (element instanceof XMLSeparator) {
                    // Element types other than menu, group and separator are skipped.
                    parent.add(new JPopupMenu.Separator());
                }
            }
        }        
    }
    
    /**
     * Метод для создания элемента меню
     *
     * @param menuGroup XML-элемет меню
     * @param parentMenu родительское меню
     * @param actionFinder прослушиватель событий на активных действиях
     */
    private void getMenuGroupComponent(XMLMenuGroup menuGroup, 
                                       JMenu parentMenu,
                                       IActionFinder actionFinder){

        // Unlike createChilds, this needs a non-null child list. A null entry becomes a separator,
        // and unknown element types are skipped.
        Iterator<XMLMenuElement> it = menuGroup.getChildList().iterator();        
        while (it.hasNext()) {
            // Пустой элемент группы означает разделитель
            XMLMenuElement menuElement = it.next();
            if (menuElement == null) {
                parentMenu.addSeparator();
                continue;
            } else if (menuElement instanceof XMLRadioMenu) {
                createRadioMenuItems((XMLRadioMenu)menuElement,
                                      parentMenu, actionFinder);
            } else if (menuElement instanceof XMLCheckMenu) {
                createCheckMenuItems((XMLCheckMenu)menuElement,
                                      parentMenu, actionFinder);
            }      
        }
    }    
    
    /**
     * Метод для создания радиокнопок меню
     *
     * @param radioMenu XML-элемет радиокнопки
     * @param parentMenu родительское меню
     * @param finder прослушиватель событий на активных действиях
     */
    public void createRadioMenuItems(XMLRadioMenu radioMenu, 
                                     JMenu parentMenu, 
                                     IActionFinder finder) {
            // A name that is missing, empty or unknown creates no items.
            ActionList actionList = null;                      
            if (radioMenu.getActionListName() != null &&
                radioMenu.getActionListName().length() != 0) {
                actionList = 
                    finder.findActionList(radioMenu.getActionListName());
                }
                if (actionList != null) {
                    // One ButtonGroup per radio menu, so only one of its items can be selected at
                    // a time.
                    ButtonGroup bg = new ButtonGroup();
                    Iterator<Action> i = actionList.getActions();
                    while (i.hasNext()) {
                        Action action = i.next();                        
                        JRadioButtonMenuItem mi = new JRadioButtonMenuItem(action);                        
                        bg.add(mi);    
                        // Radio items are keyed by the action's display name (Action.NAME) and
                        // selected by its id, as the wizard writes the selection.
                        String aName = (String)action.getValue(Action.NAME);
                        mi.setSelected(radioMenu.isSelected((String)action.getValue("ActionName"))); 
                        registerMenuItem(aName, mi); 
                        parentMenu.add(mi);
                    }
                }
    }
    
    
    /**
     * Метод для создания чекбоксов меню
     *
     * @param checkMenu XML-элемет чекбокса
     * @param parentMenu родительское меню
     * @param finder прослушиватель событий на активных действиях
     */
    private void createCheckMenuItems(XMLCheckMenu checkMenu, 
                                      JMenu parentMenu, 
                                      IActionFinder finder) {
        ActionList actionList = null;
        if (checkMenu.getActionListName() != null &&
            checkMenu.getActionListName().length() != 0) {
            actionList = finder.findActionList(checkMenu.getActionListName());
            
            if (actionList != null) {
                Iterator<Action> i = actionList.getActions();
                while (i.hasNext()) {
                    Action aExist = i.next();
                    JMenuItem mi = new JCheckBoxMenuItem(aExist);
                    // Check items use the "ActionName" value, not Action.NAME, both as the
                    // registry key and for isChecked.
                    String aName = (String)aExist.getValue("ActionName"); 
                    mi.setSelected(checkMenu.isChecked(aName)); 
                    registerMenuItem(aName, mi); 
                    parentMenu.add(mi);
                }
            }
        }        
    }
    
    public XMLMenuBar getXmlMenuBar(String id) {
        return xmlMenuBars.get(id);
    }
    
    private void registerMenu(String menuName, JMenu menu) {
        menuMap.put(menuName, menu);
    }
    
    public void registerMenuItem(String menuItemName, JMenuItem menuItem) {
        // An item with a name already registered replaces the previous one. The map keeps
        // first-insertion order.
        menuItemMap.put(menuItemName, menuItem);
    }
    
    public JMenuItem findMenuItem(String name) {
        return menuItemMap.get(name);
    }
    
    public JMenu findMenu(String name) {
        return menuMap.get(name);
    }
    
    public void setXmlMenuBar(XMLMenuBar menuBar) {
        // Adds the description or replaces one with the same id. The map must already be set.
        xmlMenuBars.put(menuBar.getId(), menuBar);
    }
}
