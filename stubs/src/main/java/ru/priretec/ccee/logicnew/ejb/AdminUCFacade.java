/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the administration facade bean,
 * with the members the client calls. Only the server implements it.
 */
package ru.priretec.ccee.logicnew.ejb;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;

import ru.priretec.ccee.components.accessmgr.AccessMap;
import ru.priretec.ccee.components.crypto.SignatureKeyInfo;
import ru.priretec.ccee.components.crypto.VerifyResultInfo;
import ru.priretec.ccee.components.repository.FolderTree;
import ru.priretec.ccee.components.repository.RepositoryInfo;
import ru.priretec.ccee.components.sigset.SignatureSetInfo;
import ru.priretec.ccee.components.sigset.SignatureTypeInfo;
import ru.priretec.ccee.components.usermgr.GroupInfo;
import ru.priretec.ccee.components.usermgr.UserInfo;
import ru.priretec.ccee.logger.LogActionMap;
import ru.priretec.ccee.logicnew.LogicException;

/**
 * Remote EJB interface grouping the administration calls: find calls by name or key, create calls
 * that return a String, update calls, and setters for keys, signature sets, folder permissions and
 * logged actions. Every method declares both RemoteException and the server's LogicException.
 */
public interface AdminUCFacade extends EJBObject {

    UserInfo findUserByLoginName(String login) throws RemoteException, LogicException;

    GroupInfo findUserGroupByName(String name) throws RemoteException, LogicException;

    String createUser(UserInfo user) throws RemoteException, LogicException;

    void updateUser(UserInfo user) throws RemoteException, LogicException;

    void setUserSignatureKeyIds(String userId, String[] keyIds) throws RemoteException, LogicException;

    RepositoryInfo findRepositoryByName(String name) throws RemoteException, LogicException;

    String createRepository(RepositoryInfo repository) throws RemoteException, LogicException;

    void updateRepository(RepositoryInfo repository) throws RemoteException, LogicException;

    void grantRepository(String userId, String repositoryId) throws RemoteException, LogicException;

    void setRepositorySignatureSetIds(String repositoryId, String[] setIds) throws RemoteException, LogicException;

    void setRepositoryKeys(String repositoryId, Set keyRoles) throws RemoteException, LogicException;

    FolderTree obtainFolderTree(String repositoryId) throws RemoteException, LogicException;

    void setFoldersPermissions(AccessMap[] accessMaps) throws RemoteException, LogicException;

    LogActionMap obtainLogActionMap(String repositoryId) throws RemoteException, LogicException;

    void setLogActions(LogActionMap[] actionMaps) throws RemoteException, LogicException;

    SignatureSetInfo[] obtainAllSignatureSets() throws RemoteException, LogicException;

    String createSignatureSet(SignatureSetInfo set) throws RemoteException, LogicException;

    void updateSignatureSet(SignatureSetInfo set) throws RemoteException, LogicException;

    SignatureTypeInfo[] obtainAllSignatureTypes() throws RemoteException, LogicException;

    String createSignatureType(SignatureTypeInfo type) throws RemoteException, LogicException;

    void updateSignatureType(SignatureTypeInfo type) throws RemoteException, LogicException;

    SignatureKeyInfo findSignatureKey(String issuer, String serialNumber) throws RemoteException, LogicException;

    VerifyResultInfo registryCertificate(String base64Certificate) throws RemoteException, LogicException;
}
