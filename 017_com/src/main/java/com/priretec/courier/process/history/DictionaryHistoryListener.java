/*
 * Turns table-modification events into dictionary history events and stores them. The event's DBID
 * is compared against the insert, update and delete types from TableEventTypes. This picks the
 * add, edit or delete dictionary event type. The event is then read as a TableModifyEvent to get
 * the table's system name and the record key. A SystemHistoryEvent built from these is registered
 * through the EventsHistory singleton.
 */
package com.priretec.courier.process.history;

import com.priretec.dictionary.extract.TableEventTypes;
import com.priretec.dictionary.extract.TableModifyEvent;
import com.priretec.history.IHistoryListener;
import com.priretec.history.event.Event;
import com.priretec.util.Msg;

import java.sql.SQLException;

public class DictionaryHistoryListener implements IHistoryListener
{
    public DictionaryHistoryListener()
    {
    }


    public void logEvent(Event originalEvent)
    {
        EventTypes eventType = null;
        // Only the first matching type is used. If the DBID matches none of the three, eventType
        // stays null.
        if(originalEvent.getDBID() == TableEventTypes.InsertRecord.getID())
        {
            eventType = EventTypes.AddDictionaryRecord;
        }
        else if(originalEvent.getDBID() == TableEventTypes.UpdateRecord.getID())
        {
            eventType = EventTypes.EditDictionaryRecord;
        }
        else if(originalEvent.getDBID() == TableEventTypes.DeleteRecord.getID())
        {
            eventType = EventTypes.DeleteDictionaryRecord;
        }
        TableModifyEvent tableModifyEvent = (TableModifyEvent)originalEvent;

        // Passes the table system name, a fixed true success flag and the record's key value.
        SystemHistoryEvent event = new SystemHistoryEvent(eventType,
                                                          tableModifyEvent.getTableSystemName(),
                                                          true,
                                                          tableModifyEvent.getKeyValue());

        try
        {
            EventsHistory.getInstance().registerEvent(event);
        }
        catch(SQLException ex)
        {
            // A database failure is reported to the user through Msg.error and not rethrown, so
            // the caller never sees it.
            Msg.error("Ошибка сохранения события", ex);
        }
    }
}
