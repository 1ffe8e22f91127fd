/*
 * Holds a history event with three pieces of data: the session id, the user's login name and
 * whether the action succeeded. The constructors chain down to the five-argument one, which alone
 * stores the fields. The shorter forms fill in the missing values.
 */
package com.priretec.courier.process.history;

import com.priretec.courier.app.Session;
import com.priretec.history.event.Event;
import com.priretec.util.db.annotation.RegItemDefinition;

@RegItemDefinition(queryPrefix = "CourierHistoryEvent", useCache = false)
public class CourierHistoryEvent extends Event
{
   protected int sessionID;

   protected String userLoginName;

   protected boolean isSuccess;


   public CourierHistoryEvent(EventTypes eventType, String userLoginName)
   {
      // Defaults: the action counts as successful and no extra event value is set.
      this(eventType, userLoginName, true, null);
   }


   public CourierHistoryEvent(EventTypes eventType, String userLoginName, boolean isSuccess,
         String extEventValue)
   {
      // When no session id is given, it is read from the current Session.
      this(eventType, userLoginName, isSuccess, extEventValue, Session.getSession().getSessionID());
   }

   public CourierHistoryEvent(EventTypes eventType, String userLoginName, boolean isSuccess, String extEventValue, int sessionID)
   {
      super(eventType);
      // eventValue is a field inherited from Event. It holds whatever extra text the caller
      // passes, which may be null.
      eventValue = extEventValue;
      this.userLoginName = userLoginName;
      this.isSuccess = isSuccess;
      this.sessionID = sessionID;
   }

    public String getUserLoginName()
    {
       return userLoginName;
    }

    public boolean isSuccess()
    {
       return isSuccess;
    }

   public int getSessionID()
   {
      return sessionID;
   }

}
