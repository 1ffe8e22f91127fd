/*
 * Turns parsed menu descriptions into Swing actions and action lists, using id-keyed maps and icon
 * directories that the package-private setters must supply before any lookup. findXMLAction
 * returns the stored description after filling in default icon directories and registering its
 * accelerator as a hot key. findAction uses that description to build a HandledMultiAction or a
 * HandledAction. findActionList resolves each listed name through a caller-supplied IActionFinder.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.beans.AppBeansState;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.xmlmenu.action.HandledAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;

import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ActionFactory implements IXMLActionFinder {
    
    /**
     * Both maps start as null, so every lookup throws NullPointerException until the matching
     * setter has been called.
     */
    private Map<String, XMLAction> xmlActions;
    private Map<String, XMLActionList> xmlActionLists;
    /**
     * iconDir is passed to every constructed action; the small and large directories only fill in
     * descriptions that lack their own.
     */
    private String iconDir;
    private String smallIconDir;
    private String largeIconDir;

    void setXmlActions(Map<String, XMLAction> xmlActions) {
        this.xmlActions = xmlActions;
    }

    Map<String, XMLAction> getXmlActions() {
        return xmlActions;
    }

    void setXmlActionLists(Map<String, XMLActionList> xmlActionLists) {
        this.xmlActionLists = xmlActionLists;
    }

    Map<String, XMLActionList> getXMLActionLists() {
        return xmlActionLists;
    }

    XMLActionList getXMLActionList(String id) {
        return  xmlActionLists.get(id);
    }

    void setIconDir(String iconDir) {
        this.iconDir = iconDir;
    }

    void setSmallIconDir(String smallIconDir) {
        this.smallIconDir = smallIconDir;
    }

    void setLargeIconDir(String largeIconDir) {
        this.largeIconDir = largeIconDir;
    }

    /**
     * Returns null for an unknown name. The lookup goes through findXMLAction, so icon defaults
     * and hot key registration happen before the action is built. clss and args are passed to the
     * action constructor unchanged.
     */
    Action findAction(String actionName, Class<?>[] clss, Object... args) {
        XMLAction xmlAction = findXMLAction(actionName);
        Action result = null;

        if (xmlAction != null) {
            // A multi-action gets a fresh empty ActionList and no accelerator; any other
            // description gets a single handled action.
            if (xmlAction instanceof XMLMultiAction) {
                result = new HandledMultiAction(xmlAction.getId(),
                                                xmlAction.getLabel(),
                                                xmlAction.getToolTip(),
                                                iconDir,
                                                xmlAction.getIconName(),
                                                xmlAction.isEnabled(),
                                                new ActionList(),
                                                xmlAction.getHandlerName(),
                                                xmlAction.getHandlerPath(),
                                                clss, args);
            } else {
                KeyStroke keyStroke = null;
                String acceleratorKey = xmlAction.getAcceleratorKey();

                // A null or empty accelerator leaves keyStroke null. KeyStroke.getKeyStroke also
                // returns null for a string it cannot parse, while "control S", for example, gives
                // Ctrl+S.
                if (acceleratorKey != null && acceleratorKey.length() != 0) {
                    keyStroke = KeyStroke.getKeyStroke(acceleratorKey);
                }
                result = new HandledAction(xmlAction.getId(),
                                           xmlAction.getLabel(),
                                           xmlAction.getToolTip(),
                                           iconDir,
                                           xmlAction.getIconName(),
                                           xmlAction.isEnabled(),
                                           keyStroke,
                                           xmlAction.getHandlerName(),
                                           xmlAction.getHandlerPath(),
                                           clss, args);
            }
        }
        return result;
    }

    /**
     * Returns null when the name is unknown; otherwise it builds a new ActionList on each call.
     */
    ActionList findActionList(String actionListName,
                              IActionFinder actionFinder) {
        ActionList result = null;
        XMLActionList xmlActionList = xmlActionLists.get(actionListName);

        if (xmlActionList != null) {
            result = getActionList(xmlActionList, actionFinder);
        }
        return result;
    }

    private ActionList getActionList(XMLActionList xmlActionList,
                                     IActionFinder actionFinder) {
        ActionList result = new ActionList();
        Action action;

        // Names are resolved through actionFinder, not this factory, and their order is kept.
        for (String aName : xmlActionList.getActionNamesList()) {
            // "NULL" in any letter case adds a null entry at that position instead of looking up
            // an action.
            if (!aName.equalsIgnoreCase("NULL")) {
                action = actionFinder.findAction(aName);
            } else {
                action = null;
            }
            result.addAction(action);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.xmlmenu.main.IXMLActionFinder#findXMLAction(java.lang.String)
     */
    @Override
    public XMLAction findXMLAction(String actionName) {
        // The defaults below are written into the stored description, so they stay in place for
        // later lookups.
        XMLAction action = xmlActions.get(actionName);

        if (action != null) {
            // A null or empty directory means the action takes the factory-wide default.
            if (action.getSmallIconDir() == null ||
                action.getSmallIconDir().length() == 0) {
                action.setSmallIconDir(smallIconDir);
            }
            if (action.getLargeIconDir() == null ||
                action.getLargeIconDir().length() == 0) {
                action.setLargeIconDir(largeIconDir);
            }
            // This runs on every successful lookup, so findAction and direct callers both trigger
            // hot key registration; a null or unparseable accelerator yields null and skips it.
            KeyStroke keyStroke = KeyStroke.getKeyStroke(action.getAcceleratorKey());

            if (keyStroke != null) {
                AppBeansState.getState().registerHotKey(keyStroke);
            }
        }
        return action;
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.xmlmenu.main.IXMLActionFinder#findXMLActionList(java.lang.String)
     */
    @Override
    public XMLActionList findXMLActionList(String actionListName) {
        // A plain lookup with no defaults applied, the same as getXMLActionList.
        return xmlActionLists.get(actionListName);
    }
}
