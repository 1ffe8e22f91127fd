/*
 * Caches, per name, the Swing menus, menu bars, toolbars, menu items, actions and action lists
 * that the three factories build, so repeated lookups of one name return the same object. Each map
 * is created on first use. A find method checks its map and falls back to the factory, while the
 * matching get method turns a miss into a placeholder and logs it. Actions are built with the
 * classes and arguments from initComponents, so that call should come before the first action
 * lookup. A menu reload clears every map, and later lookups go back to the factories.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.action.StubAction;
import com.priretec.ui.xmlmenu.action.StubMultiAction;
import com.priretec.util.Msg;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class MenuComponentsHolder implements IActionFinder, IMenuReloadListener{
    /**
     * The maps stay null until the first lookup of their kind, which is why menuReloaded checks
     * each one for null before clearing it.
     */
    private Map<String, JMenu> menuComponents;
    private Map<String, JMenuBar> menuBarComponents;
    private Map<String, JToolBar> toolBarComponents;
    private Map<String, JMenuItem> menuItemComponents;
    private Map<String, Action> actionComponents;
    private Map<String, MultiAction> multiActionComponents;
    private Map<String, ActionList> actionListComponents;

    private final ActionFactory actionFactory;
    private final MenuBarFactory menuBarFactory;
    private final ToolBarFactory toolBarFactory;

    /**
     * Passed unchanged to actionFactory.findAction on each uncached action lookup; both stay null
     * until initComponents runs.
     */
    private Class<?>[] classes;
    private Object[] args;

    /**
     * Package-private: MenuCreator.getMenuComponentsHolder creates holders, giving them its own
     * factories and registering them for reload events.
     */
    MenuComponentsHolder(ActionFactory actionFactory, MenuBarFactory menuBarFactory, ToolBarFactory toolBarFactory){
        this.actionFactory = actionFactory;
        this.menuBarFactory = menuBarFactory;
        this.toolBarFactory = toolBarFactory;
    }

    public void initComponents(Class<?>[] aClass, Object... aArgs){
        // The array and varargs are kept by reference, and they affect only actions not yet
        // cached.
        classes = aClass;
        args = aArgs;       
    }

    @Override
    public Action findAction(String name){
        Action result = null;

        if(actionComponents == null)
            actionComponents = new HashMap<>(1);

        result = actionComponents.get(name);
        if(result == null){
            // A name the factory cannot resolve is stored as null. Because get then returns null
            // again, the factory is asked anew on every later call for that name.
            result = actionFactory.findAction(name, classes, args);
            actionComponents.put(name, result);
        }

        return result;
    }

    public Action getAction(IActionAccess acc, String name){
        // Never returns null. On a miss a warning is logged and a new StubAction is built from
        // acc; the stub is not cached, so each call for an unknown name makes another one.
        Action result = findAction(name);

        if(result == null){
            Msg.message(Msg.WARNING, "Действие '" + name +
                    "' не зарегистрировано");
            result = new StubAction(acc, "Пустое действие", "Замена незарегистрированного действия '" + name + "'");
        }

        return result;      
    }

    public HandledMultiAction getMultiAction(IActionAccess acc, String name){
        HandledMultiAction result;
        Action action = findAction(name);

        // An action found under the name but of another type is handled like a missing one, so a
        // plain Action registered under that name still gives a StubMultiAction here.
        if(action != null && action instanceof HandledMultiAction)
            result = (HandledMultiAction)action;
        else{
            Msg.message(Msg.WARNING, "Действие '" + name +
                    "' не зарегистрировано");
            result = new StubMultiAction(acc, "Пустое действие", "Замена незарегистрированного действия");
        }

        return result;
    }

    @Override
    public ActionList findActionList(String name){
        ActionList result = null;

        if(actionListComponents == null)
            actionListComponents = new HashMap<>(1);

        result = actionListComponents.get(name);
        if(result == null){
            result = actionFactory.findActionList(name, this);
            actionListComponents.put(name, result);
        }

        return result;
    }

    public ActionList getActionList(String name){
        ActionList result = findActionList(name);

        if(result == null){
            Msg.message(Msg.DEBUG, "Список действий '" + name + "' не зарегистрирован");
            // An empty list stands in for an unknown name; the miss is logged only at debug level
            // and the list is not cached.
            result = new ActionList();
        }

        return result;
    }

    public JMenuBar getMenuBar(String name){
        JMenuBar result = null;

        if(menuBarComponents == null)
            menuBarComponents = new HashMap<>(1);

        result = menuBarComponents.get(name);
        if(result == null){
            result = menuBarFactory.findMenuBar(name, this);

            // Unlike the menu and menu item fallbacks, this placeholder is cached, so later calls
            // for the same unknown name return that one empty JMenuBar until the next reload.
            if(result == null){
                Msg.message(Msg.DEBUG, "Панель меню '" + name +
                        "' не зарегистрирована");
                result = new JMenuBar();
            }

            menuBarComponents.put(name, result);
        }

        return result;
    }

    public JToolBar getToolBar(String name){
        JToolBar result = null;

        if(toolBarComponents == null)
            toolBarComponents = new HashMap<>(1);

        result = toolBarComponents.get(name);
        if(result == null){
            result = toolBarFactory.findToolBar(name, this);

            if(result == null){
                Msg.message(Msg.DEBUG, "Панель инструментов '" + name +
                        "' не зарегистрирована");
                // The placeholder is an AdvancedToolBar and, like the menu bar fallback, it stays
                // cached until the next reload.
                result = new AdvancedToolBar();
            }

            toolBarComponents.put(name, result);
        }

        return result;
    }

    public JMenu getMenu(String name){
        JMenu result = findMenu(name);

        if(result == null){
            Msg.message(Msg.DEBUG, "Меню '" + name + "' не зарегистрировано");
            // The fallback carries the requested name through setName but is not cached. Each call
            // for a missing menu creates a new JMenu, and getMenuItem follows the same rule.
            result = new JMenu();
            result.setName(name);
        }

        return result;
    }

    public JMenu findMenu(String name){
        JMenu result = null;

        if(menuComponents == null)
            menuComponents = new HashMap<>(1);

        result = menuComponents.get(name);
        if(result == null){
            result = menuBarFactory.findMenu(name);
            menuComponents.put(name, result);
        }

        return result;
    }

    public JMenuItem getMenuItem(String name){
        JMenuItem result = findMenuItem(name);

        if(result == null){
            Msg.message(Msg.DEBUG, "Элемент меню '" + name + "' не зарегистрирован");
            result = new JMenuItem();
            result.setName(name);
        }

        return result;
    }

    public JMenuItem findMenuItem(String name){
        JMenuItem result = null;

        if(menuItemComponents == null)
            menuItemComponents = new HashMap<>(1);

        result = menuItemComponents.get(name);
        if(result == null){
            result = menuBarFactory.findMenuItem(name);
            menuItemComponents.put(name, result);
        }

        return result;
    }

    /**
     * Forgets the components built so far, as after a menu reload.
     */
    public void clearComponents(){
        menuReloaded();
    }

    @Override
    public void menuReloaded(){
        // The maps are cleared in place rather than dropped, so the lazy null checks stay valid.
        // MenuCreator.reloadMenu calls this after the factories have read the new file, so the
        // next lookups build from the new definitions.
        if(menuComponents != null)
            menuComponents.clear();
        if(menuBarComponents != null)
            menuBarComponents.clear();
        if(toolBarComponents != null)
            toolBarComponents.clear();
        if(menuItemComponents != null)
            menuItemComponents.clear();
        if(actionComponents != null)
            actionComponents.clear();
        if(multiActionComponents != null)
            multiActionComponents.clear();
        if(actionListComponents != null)
            actionListComponents.clear();       
    }
}
