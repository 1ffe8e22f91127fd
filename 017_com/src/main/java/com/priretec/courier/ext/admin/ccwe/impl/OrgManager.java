/*
 * Creates or updates an organisation's repository, looked up by system name, and grants the setup
 * user access to it. A missing repository is created from the setup. An existing one is updated
 * only where a non-null name or description differs. The returned repository info carries the id
 * that later steps use.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import java.rmi.RemoteException;

import ru.priretec.ccee.components.repository.RepositoryInfo;
import ru.priretec.ccee.components.usermgr.UserInfo;
import ru.priretec.ccee.logicnew.LogicException;
import ru.priretec.ccee.logicnew.ejb.AdminUCFacade;

class OrgManager
{
    private AdminUCFacade adminUCFacade;

    OrgManager(AdminUCFacade adminUCFacade)
    {
        this.adminUCFacade = adminUCFacade;
    }

    RepositoryInfo execute(OrgSetup orgSetup, UserSetup userSetup) throws RemoteException, LogicException
    {
        RepositoryInfo repositoryInfo = findOrgBySystemName(orgSetup.getSystemName());

        if(repositoryInfo == null)
        {
            repositoryInfo = createteOrg(orgSetup);
        }
        else
        {
            repositoryInfo = updateOrg(repositoryInfo, orgSetup);
        }

        String login = userSetup.getLogin();
        // The login must resolve to an existing user before the repository can be granted to that
        // user's id.
        UserInfo user = adminUCFacade.findUserByLoginName(login);
        adminUCFacade.grantRepository(user.getId(), repositoryInfo.getId());
        return repositoryInfo;
    }

    RepositoryInfo findOrgBySystemName(String systemName) throws RemoteException, LogicException
    {
        return adminUCFacade.findRepositoryByName(systemName);
    }

    RepositoryInfo createteOrg(OrgSetup orgSetup) throws RemoteException, LogicException
    {
        RepositoryInfo repositoryInfo = new RepositoryInfo();
        repositoryInfo.setName(orgSetup.getSystemName());
        repositoryInfo.setTitle(orgSetup.getName());
        repositoryInfo.setDescription(orgSetup.getDescription());
        // The id comes from the create call's return value, because the locally built info has
        // none until then.
        String repId = adminUCFacade.createRepository(repositoryInfo);
        repositoryInfo.setId(repId);
        return repositoryInfo;
    }

    private RepositoryInfo updateOrg(RepositoryInfo repositoryInfo, OrgSetup orgSetup) throws RemoteException, LogicException
    {
        // A null name or description keeps the stored value. For example, with stored title "Old",
        // setup name "New" and a null description, only the title is updated.
        boolean changeName = orgSetup.getName() != null && !orgSetup.getName().equals(repositoryInfo.getTitle());
        boolean changeDescription = orgSetup.getDescription() != null && !orgSetup.getDescription().equals(repositoryInfo.getDescription());

        if (changeName || changeDescription)
        {
            if (changeName)
            {
                repositoryInfo.setTitle(orgSetup.getName());
            }
            if (changeDescription)
            {
                repositoryInfo.setDescription(orgSetup.getDescription());
            }

            adminUCFacade.updateRepository(repositoryInfo);
        }
        // Re-reads the repository by system name, even when nothing changed, so the caller gets
        // the stored state.
        return findOrgBySystemName(orgSetup.getSystemName());
    }
}
