/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the home of the administration facade bean.
 */
package ru.priretec.ccee.logicnew.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AdminUCFacadeHome extends EJBHome {

    AdminUCFacade create(String login, String password) throws CreateException, RemoteException;
}
