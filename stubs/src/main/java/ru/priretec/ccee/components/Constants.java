/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the JNDI names of its beans.
 */
package ru.priretec.ccee.components;

public interface Constants {

    interface EJB_NAMES {
        String ADMIN_UC_FACADE = "AdminUCFacade";
    }
}
