/*
 * Holds one logged system event (session id, event id, time, login name, event value) and moves it
 * between a JDBC result set, a name-keyed parameter map and prepared insert and delete statements.
 * The ResultSet constructor and prepareStatement both rely on the fixed order session id, event
 * id, timestamp, login, value. save and delete pass query text fetched from QueryHolder to the
 * inherited updateBase.
 */
package ru.priretec.backup.utils;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;


public class SystemEventsHolder extends DataHolder {

    /**
     * The query text is fetched once, when the class is initialised, under the key
     * SystemEventsHolder.getList.
     */
    public   static final String SELECT_QUERY = QueryHolder.getQuery("SystemEventsHolder.getList");

	/**
	 * Map keys shared by getParams and setParams; a round trip through the map works only because
	 * both use these same constants.
	 */
	private	static	final	String	LOGINNAME	=	"loginName";
	private	static	final	String	EVENTVALUE	=	"eventValue";
	private	static	final	String	SESSIONID	=	"sessionID";
	private	static	final	String	EVENTID	=	"eventID";
	private	static	final	String	TIMEDATE	=	"timeDate";

	private	String	loginName;
	private	String	eventValue;
	private	int	sessionID;
	private	int	eventID;
	private	Timestamp	timeDate;
	public SystemEventsHolder() {
		super();
	}
	/**
	 * Reads the first five columns by position, so the select must return session id, event id,
	 * time, login and value in exactly that order.
	 */
	public SystemEventsHolder(ResultSet rs) throws Exception {
		super();
		int	i=1;
		sessionID=rs.getInt(i++);
		eventID=rs.getInt(i++);
		timeDate=rs.getTimestamp(i++);
		loginName=rs.getString(i++);
		eventValue=rs.getString(i++);
	}
	public String getLoginName() {
		return loginName;
	}
	public String getEventValue() {
		return eventValue;
	}
	public int getSessionID() {
		return sessionID;
	}
	public int getEventID() {
		return eventID;
	}
	public Timestamp getTimeDate() {
		return timeDate;
	}
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(LOGINNAME, getLoginName());
        params.put(EVENTVALUE, getEventValue());
        // The ints are boxed so that setParams can cast them back to Integer.
        params.put(SESSIONID, new Integer(getSessionID()));
        params.put(EVENTID, new Integer(getEventID()));
        params.put(TIMEDATE, getTimeDate());
        return params;
    }
    public void setParams(Map<String, Object> params) {
        // A map without the session or event id key makes the unboxing throw NullPointerException,
        // and a non-Integer value throws ClassCastException.
        this.sessionID = ((Integer)params.get(SESSIONID)).intValue();
        this.eventID = ((Integer)params.get(EVENTID)).intValue();
        this.timeDate = (Timestamp)params.get(TIMEDATE);
        this.loginName = (String)params.get(LOGINNAME);
        this.eventValue = (String)params.get(EVENTVALUE);
    }

    /**
     * Positions 1 to 5 must match the insert query's placeholders; a null event value is bound as
     * a NULL typed VARCHAR.
     */
    protected void prepareStatement(PreparedStatement stmt) throws Exception {
        stmt.setInt(1, getSessionID());
        stmt.setInt(2, getEventID());
        stmt.setTimestamp(3, getTimeDate());
        stmt.setString(4, getLoginName());
        if (getEventValue() == null) stmt.setNull(5, Types.VARCHAR);
        else stmt.setString(5, getEventValue());
    }

    protected void prepareStatementForDelete(PreparedStatement stmt) throws Exception {
        // The delete query receives only the session id, so this binding alone cannot tell apart
        // events of the same session.
        stmt.setInt(1, getSessionID());
    }
    public void save(DBMS db) throws Exception {
        updateBase(db, QueryHolder.getQuery("SystemEventsHolder.insert"), false);
    }
    @Override
    public void delete(DBMS db) throws Exception {
        updateBase(db, QueryHolder.getQuery("SystemEventsHolder.delete"), true);
    }
    public String toString(){
        // Null fields print as the text null, because string concatenation accepts them.
        return getLoginName()+": session= "+getSessionID()+", event= "+getEventID()+", eventValue= "+getEventValue()+", time= "+getTimeDate();
    }
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SystemEventsHolder)) return false;
        // The DataHolder part must also be equal; after that every field is compared, and two
        // nulls count as equal.
        if (!super.equals(o)) return false;

        SystemEventsHolder systemEventsHolder = (SystemEventsHolder) o;

        if (eventID != systemEventsHolder.eventID) return false;
        if (sessionID != systemEventsHolder.sessionID) return false;
        if (eventValue != null ? !eventValue.equals(systemEventsHolder.eventValue) : systemEventsHolder.eventValue != null)
            return false;
        if (loginName != null ? !loginName.equals(systemEventsHolder.loginName) : systemEventsHolder.loginName != null)
            return false;
        if (timeDate != null ? !timeDate.equals(systemEventsHolder.timeDate) : systemEventsHolder.timeDate != null)
            return false;

        return true;
    }
}
