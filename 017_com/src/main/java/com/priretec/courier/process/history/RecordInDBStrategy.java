/*
 * Saves history events through the current session's database and decides whether an event is
 * logged for a document type. It loads a filter list of document type and event pairs on the first
 * check and keeps it in memory. clearFilter empties the list and resets the flag, so the next
 * isLoggingEnable call reloads it from the database.
 */
package com.priretec.courier.process.history;

import com.priretec.courier.app.Session;
import com.priretec.history.IHistoryRecordStrategy;
import com.priretec.history.event.Event;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecordInDBStrategy implements IHistoryRecordStrategy{

  public static final String GET_FILTERS = "EventsHistory.getFilters";
  private List<DocTypeEventFilter> eventFilters;
  private boolean isLoadFilter = false;
  
  public RecordInDBStrategy(){
    eventFilters = new ArrayList<DocTypeEventFilter>(1);  
  }
  
  public void recordEvent(Event event) throws SQLException {
    DBMS dbms = Session.getCoreManager().getDBMS();
    (DBMSObjectFactory.getInstance()).save(dbms, event); 
  }
  
  public void clearFilter(){
    isLoadFilter=false;
    eventFilters.clear();
  }
  
  private void checkLoadedFilter() throws SQLException {
    if (!isLoadFilter){
      // The flag is set before the query runs, so if the query throws, later checks use whatever
      // rows were already added.
      isLoadFilter = true;
      DBMS db = Session.getCoreManager().getDBMS();
      // The connection stays locked for the whole read and is released in the finally block even
      // if the query fails.
      db.lockConnection();
      try {
        PreparedStatement stmt = db.getStatement(GET_FILTERS);
        try {
          ResultSet rs = stmt.executeQuery();
          try {
            while(rs.next()) {
              // Column 1 supplies the document type and column 2 the event code.
              eventFilters.add( new DocTypeEventFilter(rs.getInt(1), rs.getInt(2)));
            }
          } finally {
            rs.close();
          }
        } finally {
          stmt.close();
        }
      } finally {
        db.releaseConnection();
      }       
    }
  }
  
  public boolean isLoggingEnable(int docTypeID, int eventID) throws SQLException{
    checkLoadedFilter();
    // Uses DocTypeEventFilter equality. For example, type 5 with event 14 is logged only if a
    // loaded row held 5 and 14.
    return eventFilters.contains( new DocTypeEventFilter(docTypeID, eventID));
  } 
}
