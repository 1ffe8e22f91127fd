/*
 * Collects setup values into holder objects and applies them through a remote admin facade. init
 * must run before any set or add call, because those write into the holders it creates. It must
 * also run before execute. execute opens a facade session with the given credentials and runs the
 * steps in a fixed order: user, organisation, log, folders, then signature keys. The organisation
 * step returns the repository whose id the log step needs. setOrg passes the same system name to
 * both the organisation and the folder holders.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import com.priretec.courier.ext.admin.ccwe.IAdminManager;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;

import ru.priretec.ccee.components.Constants;
import ru.priretec.ccee.components.repository.RepositoryInfo;
import ru.priretec.ccee.logicnew.ejb.AdminUCFacade;
import ru.priretec.ccee.logicnew.ejb.AdminUCFacadeHome;
import ru.priretec.ccee.util.server.EJBUtils;

public class AdminManagerImpl implements IAdminManager
{
    private OrgSetup orgSetup;

    private OrgFolderSetup  orgFolderSetup;

    private UserSetup userSetup;

    private CertificateSetup certificateSetup;

    private LogSetup logSetup;

    /**
     * JNDI environment kept only for the EJB home lookup that execute performs.
     */
    private final Hashtable jndiEnv;

    public AdminManagerImpl(Hashtable jndiEnv)
    {
        this.jndiEnv = jndiEnv;
    }

    /**
     * Creates fresh, empty holders, so calling it again discards everything set or added so far.
     */
    public void init()
    {
        orgSetup = new OrgSetup();

        orgFolderSetup = new OrgFolderSetup();

        userSetup = new UserSetup();

        certificateSetup = new CertificateSetup();

        logSetup = new LogSetup();
    }

    /**
     * The certificate is only queued here; nothing reaches the server until execute registers it.
     */
    public void addCertificate(byte[] certificates, String signSet, String signType, boolean addToUser)
    {
        CertificateInfo info = new CertificateInfo();
        info.certificate = certificates;
        info.signSet = signSet;
        info.signType = signType;
        info.addToUser = addToUser;
        certificateSetup.addCertificates(info);
    }

    public void addFolderSetup(String folderPath, Map properties)
    {
        FolderSetup folderSetup = new FolderSetup();
        folderSetup.setFolderPath(folderPath);
        folderSetup.setProperties(properties);
        orgFolderSetup.addFolderSetup(folderSetup);
    }

    public void addLogSetup(String actionName, Boolean enable)
    {
        logSetup.addLogSetup(actionName, enable);
    }

    public void setOrg(String systemName, String name, String description)
    {
        orgSetup.setSystemName(systemName);
        orgSetup.setName(name);
        orgSetup.setDescription(description);
        // The folder holder gets the system name too, so FolderManager looks up the same
        // repository that the organisation step creates or updates.
        orgFolderSetup.setOrgName(systemName);
    }

    public void setUser(String login, String name, String userGroup, String password)
    {
        userSetup.setLogin(login);
        userSetup.setName(name);
        userSetup.setPassword(password);
        userSetup.setUserGroup(userGroup);
    }

    /**
     * The user step runs before the organisation step, which looks the user up by login to grant
     * it the repository. The organisation step must precede the log step, which needs the
     * repository id. The folder step needs both the group and the repository. Any exception stops
     * the steps that follow it.
     */
    public void execute(String login, String password) throws Exception
    {
        AdminUCFacade adminUCFacade = getAdminUCFacade(login, password);

        UserManager userManager = new UserManager(adminUCFacade);
        userManager.execute(userSetup);

        OrgManager orgManager = new OrgManager(adminUCFacade);
        RepositoryInfo repositoryInfo = orgManager.execute(orgSetup, userSetup);

        // Log settings are tied to the repository id returned by the organisation step, whether it
        // was just created or already existed.
        logSetup.setRepositoryId(repositoryInfo.getId());
        LogManager logManager = new LogManager(adminUCFacade);
        logManager.execute(logSetup);

        FolderManager folderManager = new FolderManager(adminUCFacade);
        folderManager.execute(userSetup, orgFolderSetup);

        SignatureManager signatureManager = new SignatureManager(adminUCFacade);
        // Keys linked to the repository and to the user are deleted before registration, so these
        // deletions happen even when no certificate was queued.
        signatureManager.deleteKeysForRepository(orgSetup.getSystemName());
        signatureManager.deleteKeysForUser(userSetup.getLogin());
        Iterator it = certificateSetup.getListCertificates().iterator();
        while (it.hasNext())
        {
            CertificateInfo info = (CertificateInfo) it.next();
            String signKeyId = signatureManager.registerCertificate(info.certificate);
            // A null key id skips that certificate without error, leaving it linked to neither the
            // repository nor the user.
            if (signKeyId != null)
            {
                signatureManager.registerForRepository(orgSetup.getSystemName(), info.signSet, info.signType, signKeyId);
                // The repository link is made for every registered key; addToUser also links the
                // key to the user's login.
                if (info.addToUser)
                {
                    signatureManager.registerForUser(userSetup.getLogin(), signKeyId);
                }
            }
        }
    }

    /**
     * Looks up the facade's EJB home through the stored JNDI environment and creates a session
     * with the caller's login and password. Failures reach execute as CreateException or
     * RemoteException.
     */
    private AdminUCFacade getAdminUCFacade(String login, String password) throws CreateException, RemoteException
    {
        AdminUCFacade adminUCFacade = null;
        AdminUCFacadeHome home = (AdminUCFacadeHome) EJBUtils.getEJBHome(Constants.EJB_NAMES.ADMIN_UC_FACADE, jndiEnv, AdminUCFacadeHome.class);
        adminUCFacade = home.create(login, password);
        return adminUCFacade;
    }
}
