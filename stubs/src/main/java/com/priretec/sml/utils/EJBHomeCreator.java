/*
 * Stand-in for the EJB home look-up helper of the J2EE lock and message
 * server's client library (SML), which is not rebuilt: looks the home up in
 * the given JNDI context and checks its type.
 */
package com.priretec.sml.utils;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBHomeCreator {
    public static Object getEJBHome(String name, InitialContext context, Class homeClass) throws NamingException {
        Object home = context.lookup(name);
        if (!homeClass.isInstance(home))
            throw new NamingException(name + ": " + homeClass.getName() + " expected");
        return home;
    }
}
