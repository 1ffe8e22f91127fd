/*
 * Builds a history event that also names a target. The shorter constructors chain to the full one
 * and fill in defaults. The success flag defaults to true, the user defaults to the session's
 * current login, and the session ID defaults to the current session's. Only the target is stored
 * here; everything else goes to the parent class.
 */
package com.priretec.courier.process.history;

import com.priretec.courier.app.Session;
import com.priretec.util.db.annotation.RegItemDefinition;

@RegItemDefinition(
        queryPrefix="SystemHistoryEvent",
        useCache=false)
public class SystemHistoryEvent extends CourierHistoryEvent {
    
    private String target;

    public SystemHistoryEvent(EventTypes eventType, String target){
        this(eventType, target, null);
    }
    
    /**
     * Without an explicit flag, the event is recorded as successful.
     */
    public SystemHistoryEvent(EventTypes eventType, String target, String extEventValue){
        this(eventType, target, true, extEventValue);
    }

    public SystemHistoryEvent(EventTypes eventType, String target, boolean isSuccess, String extEventValue){
        // Needs an active session with a current user when this constructor is called.
        this(eventType,
        		Session.getSession().getCurrentUser().getLoginName(),
        		target, isSuccess, extEventValue);
    }
    
    public SystemHistoryEvent(EventTypes eventType, String userLoginName, String target, boolean isSuccess, String extEventValue){
        this(eventType, userLoginName, target, isSuccess, extEventValue, Session.getSession().getSessionID());
    }

    public SystemHistoryEvent(EventTypes eventType, String userLoginName, String target, boolean isSuccess, String extEventValue, int sessionID){
    	super(eventType, userLoginName, isSuccess, extEventValue, sessionID);
        this.target = target;
    }

    public String getTarget(){
        return target;
    }
}
