/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the look-up of a bean's home
 * in the naming service given by the JNDI environment (java.naming.provider.url of the settings).
 */
package ru.priretec.ccee.util.server;

import java.util.Hashtable;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBUtils {

    public static Object getEJBHome(String name, Hashtable env, Class homeClass) {
        try {
            return homeClass.cast(new InitialContext(env).lookup(name));
        } catch (NamingException e) {
            throw new EJBException(e);
        }
    }
}
