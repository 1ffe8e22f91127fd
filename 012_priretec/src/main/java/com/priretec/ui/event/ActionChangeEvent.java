package com.priretec.ui.event;

import java.util.EventObject;

/**
 * event performed when one or many property of an implementation
 * of Glob changed.<br>
 * TO DO : ajout de ces différents objets à tous les panneaux qui le permettent
 *         
 */
public class ActionChangeEvent extends EventObject {
private static final long serialVersionUID = 4933175589061391006L;

    /**
     * Values for eventID; the constructor does not check them against this set.
     */
    public static final int ACTION_CHANGE = 0;
    public static final int ACTION_ICON_CHANGE = 1;
    public static final int ACTION_NAME_CHANGE = 2;
    public static final int ACTION_LIST_CHANGE = 3;
    
    /**
     * All fields are final, so the event cannot change after construction.
     */
    private final int eventID;
    private final String componentName;
    private final Object propertyValue;
    
    public ActionChangeEvent(Object source, int eventID, String componentName, Object propertyValue) {
        super(source);
        this.eventID = eventID;
        this.componentName = componentName;
        this.propertyValue = propertyValue;
    }

    public String getComponentName() {
        return componentName;
    }
    
    public int getEventID() {
        return eventID;
    }
    
    public Object getPropertyValue() {
        return propertyValue;
    }
    
}
