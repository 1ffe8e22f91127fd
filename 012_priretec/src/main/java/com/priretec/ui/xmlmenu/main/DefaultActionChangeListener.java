/*
 * Applies ActionChangeEvents to the actions and action lists found through a MenuComponentsHolder.
 * Each event is handled inside a Runnable passed to SwingWorkerExecutor.invokeLater. The event ID
 * selects the property: enabled state, icon, name, or enabled state of a whole list. Unknown
 * component names and IDs are ignored.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.event.ActionChangeEvent;
import com.priretec.ui.event.ActionChangeListener;

import javax.swing.Action;

/**
 * Прослушиватель изменений, которые происходят с компонентами приложения
 * 
 */
public class DefaultActionChangeListener implements ActionChangeListener {
    /**
     * Protected so subclasses can reuse the same holder for extra event kinds.
     */
    protected MenuComponentsHolder menuComponentsHolder;

    public DefaultActionChangeListener(MenuComponentsHolder menuComponentsHolder) {
        this.menuComponentsHolder = menuComponentsHolder;
    }

    @Override
    public void changeAction(final ActionChangeEvent evt) {
        SwingWorkerExecutor.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        Action action = null;

                        switch (evt.getEventID()) {
                        // включение/выключение действия
                        case ActionChangeEvent.ACTION_CHANGE:
                            // The component is looked up by name when the Runnable runs, not when
                            // the event arrives.
                            action =
                                    menuComponentsHolder.findAction(evt.getComponentName());
                            if(action != null){
                            // The property value must be a Boolean: any other type throws
                            // ClassCastException, and null fails on unboxing.
                            action.setEnabled((Boolean) evt.getPropertyValue());
                            }
                            break;
                        // смена изображения действия
                        case ActionChangeEvent.ACTION_ICON_CHANGE:
                            action =
                                    menuComponentsHolder.findAction(evt.getComponentName());
                            // Only IconAction instances change; the value's toString is treated as
                            // the image path passed to UITools.loadImageIcon.
                            if (action != null && action instanceof IconAction) {
                                action.putValue(Action.LARGE_ICON_KEY,
                                                UITools.loadImageIcon(evt.getPropertyValue().toString()));
                            }
                            break;
                        // смена имени действия
                        case ActionChangeEvent.ACTION_NAME_CHANGE:
                            action =
                                    menuComponentsHolder.findAction(evt.getComponentName());
                            // The rename is also limited to IconAction, so other actions keep
                            // their label.
                            if (action != null && action instanceof IconAction) {
                                action.putValue(Action.NAME,
                                                evt.getPropertyValue().toString());
                            }
                            break;
                        // включение/выключение группы действий
                        case ActionChangeEvent.ACTION_LIST_CHANGE:
                            ActionList actions =
                                    menuComponentsHolder.findActionList(evt.getComponentName());

                            if (actions != null) {
                                // One Boolean enables or disables every action in the list
                                // together.
                                actions.setEnabled((Boolean) evt.getPropertyValue());
                            }
                            break;

                        // Other event IDs are ignored.
                        default:
                            break;
                        }
                    }
                });
    }
}
