/*
 * Stand-in for the client interfaces of the J2EE lock and message server
 * (SML), which is not rebuilt. The program runs without it through its own
 * no-server path (WorkWithSML=false in courier.cfg selects EmptySMLManager);
 * these types only let DefaultSMLManager, used when WorkWithSML=true and a
 * server is named in Config/jndi.properties, compile and reach that server.
 */
package com.priretec.sml.interfaces;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Сессия работы с сервером блокировок документов, пользователей и счетчиков.
 */
public interface EditSession extends EJBObject {
    String registerUser(int userId, String userName, String sessionId, int lockingTime) throws RemoteException;

    void unregisterUser(int userId) throws RemoteException;

    Collection findAllUsers() throws RemoteException, FinderException;

    void reLockUser(int userId) throws RemoteException, FinderException;

    Collection reLockUserDocuments(int userId) throws RemoteException, FinderException;

    void checkDocLocking(int docId) throws RemoteException, DocLockedException;

    void lockDoc(int docId, int userId, String userName, int lockingTime) throws RemoteException, DocLockedException;

    Map lockDocList(int[] docIds, int userId, String userName, int lockingTime) throws RemoteException;

    void unlockDoc(int docId, int userId) throws RemoteException, DocUnlockException;

    void removeAllUserDocs(int userId) throws RemoteException;

    Collection findAllDocsByUser(int userId) throws RemoteException, FinderException;

    boolean isDocLockedByDifferentUser(int docId, int userId) throws RemoteException;

    boolean isAnyDocLockedByDifferentUser(int[] docIds, int userId) throws RemoteException;

    void lockCounter(String name) throws RemoteException, CounterLockedException;

    void unLockCounter(String name) throws RemoteException;

    String beginPackedAction() throws RemoteException;

    void endPackedAction(String packedId) throws RemoteException;
}
