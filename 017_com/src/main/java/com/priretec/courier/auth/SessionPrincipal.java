/*
 * Wraps an application Session as a java.security.Principal, so a session can stand in where
 * principals are expected.
 */
package com.priretec.courier.auth;

import com.priretec.courier.app.Session;

import java.security.Principal;

public class SessionPrincipal implements Principal {

    private final Session session;

    public SessionPrincipal(Session session) { this.session = session; }

    /**
     * The name comes from the session ID, so ID 5 gives "Session #5".
     */
    public String getName() { return "Session #" + session.getSessionID(); }

    public Session getSession() { return session; }
}
