/*
 * Keeps a registry of sessions keyed by integer id in a static synchronized map behind a lazily
 * created single instance. New sessions take their id from the database counter "SessionID", and
 * the caller then registers them with putSessionById. Setting the default id also switches the
 * DBMS used by stored objects.
 */
package com.priretec.courier.app;

import com.priretec.util.ConfigProp;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.priretec.clf.Log;

public class SessionFactory {
	private int defaultSessionId;
	private static SessionFactory instance;
	/** Реестр сессий */
	private static Map<Integer,Session> mapSessions = Collections.
	synchronizedMap(new HashMap<Integer,Session>(1,1));

	public static SessionFactory getInstance() {
		if (instance == null) instance = new SessionFactory();
		return instance;
	}

	private SessionFactory() {}

	/**
	 * Returns null when no session is registered under this id.
	 */
	public Session findSessionById(int sessionId) {
		return mapSessions.get(sessionId);
	}

	public Session findDefaultSession() {
		return findSessionById(getDefaultSessionId());
	}
	/**
	 * The created session is not added to the registry here.
	 */
	public Session createSession(DBMS dbms, ConfigProp config) throws SQLException {
		int sessionID = createSessionID(dbms);
		return new Session( sessionID, dbms, config);
	}

	/**
	 * Keeps drawing counter values until one is not already a registry key, so a reused counter
	 * value cannot overwrite a live session.
	 */
	private int createSessionID(DBMS dbms) throws SQLException {
		int sessionID;
		do {
			sessionID = DBCounterFactory.getInstance().getNextValue(dbms, "SessionID");
		} while (mapSessions.containsKey(sessionID));
		return sessionID;
	}

	public int getDefaultSessionId() {
		return defaultSessionId;
	}


	public void putSessionById(int sessionId, Session session) {
		mapSessions.put(sessionId, session);
	}
	public void setDefaultSessionId(int defaultSessionId) {
		this.defaultSessionId = defaultSessionId;
		// stored objects work with the connection of the session that is now current
		com.priretec.util.DBMSObject.setDBMS(Session.getSession().getDBMS());
		Log.getLogger(SessionFactory.class).
		info("defaultSessionId: {0}", new Object[] {defaultSessionId});
	}
}
