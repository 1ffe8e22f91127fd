/*
 * Grants a user group permissions on named folders of an organisation's repository. execute
 * resolves the group and the repository by name and fetches the folder tree once. For each folder
 * setup, it finds the folder by name anywhere in the tree and builds an access map of allowed or
 * denied permissions. All maps are gathered into one set and sent in a single call, which is
 * skipped when no folder matched.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.priretec.ccee.components.accessmgr.AccessMap;
import ru.priretec.ccee.components.repository.FolderStructureInfo;
import ru.priretec.ccee.components.repository.FolderTree;
import ru.priretec.ccee.components.repository.RepositoryInfo;
import ru.priretec.ccee.components.usermgr.GroupInfo;
import ru.priretec.ccee.logicnew.LogicException;
import ru.priretec.ccee.logicnew.ejb.AdminUCFacade;

class FolderManager
{
    private AdminUCFacade adminUCFacade;

    FolderManager(AdminUCFacade adminUCFacade)
    {
        this.adminUCFacade = adminUCFacade;
    }

    void execute(UserSetup userSetup,
                           OrgFolderSetup orgFolderSetup) throws RemoteException, LogicException
    {
        Set result = new HashSet();

        // The group and repository lookups fail fast with a LogicException naming the missing
        // item, before any folder is touched.
        GroupInfo groupInfo = adminUCFacade.findUserGroupByName(userSetup.getUserGroup());
        if (groupInfo == null)
        {
            throw new LogicException("Группа с именем '" + userSetup.getUserGroup() + "' не найдена!");
        }

        RepositoryInfo repositoryInfo = adminUCFacade.findRepositoryByName(orgFolderSetup.getOrgName());
        if (repositoryInfo == null)
        {
            throw new LogicException("Организация с именем '" + orgFolderSetup.getOrgName() + "' не найдена!");
        }

        FolderTree folderTree = adminUCFacade.obtainFolderTree(repositoryInfo.getId());
        Iterator it = orgFolderSetup.getFolderSetupList().iterator();
        while(it.hasNext())
        {
            FolderSetup folderSetup = (FolderSetup)it.next();
            // Each name is searched from the root of the whole tree. A folder that is not found
            // contributes nothing instead of causing a failure.
            Set set = register(folderTree.getRootFolder(), groupInfo, folderSetup.getFolderPath(), folderSetup.getProperties());
            result.addAll(set);
        }

        // With nothing to apply, no permissions call is made at all.
        if(!result.isEmpty())
        {
            AccessMap [] accessMaps = (AccessMap[])result.toArray(new AccessMap[result.size()]);
            adminUCFacade.setFoldersPermissions(accessMaps);
        }
    }

    /**
     * Returns an empty set when the folder is absent or the properties map is empty. Otherwise it
     * returns a set holding one access map for that folder and the group.
     */
    private Set register(FolderStructureInfo rootFolder,
                     GroupInfo groupInfo,
                     String folderPath,
                     Map folderSetupProperties)
    {
        FolderStructureInfo folder = findFolder(rootFolder, folderPath);
        Set result = new HashSet(folderSetupProperties.size());
        if(folder != null)
        {
            AccessMap accessMap = new AccessMap(folder.getId(), groupInfo.getId());
            Iterator it = folderSetupProperties.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                String permisionName = (String)entry.getKey();
                // Values must be Strings, and Boolean.valueOf is true only for "true" in any
                // letter case. For example, {"read":"TRUE","write":"no"} sets read to allowed and
                // write to denied. A non-String value throws ClassCastException.
                boolean value = Boolean.valueOf((String)entry.getValue()).booleanValue();
                String permisionType = value? "allowed" : "denied";
                accessMap.setPermissionValue(permisionName, permisionType);
                // The same map is added on every entry, which the set keeps only once. The map is
                // changed in place, so it ends up holding every permission.
                result.add(accessMap);
            }
        }
        return result;
    }

    /**
     * Depth-first search by exact name, not by path. Each child is compared and then its subtree
     * is searched before the next child, and the first match in that order wins. The root itself
     * is never compared, and among duplicate names the earliest one is returned.
     */
    private FolderStructureInfo findFolder(FolderStructureInfo folder, String folderName)
    {
        FolderStructureInfo result = null;
        FolderStructureInfo[] subFolders = folder.getSubFolders();
        for(int i = 0; i < subFolders.length; i++)
        {
            if(subFolders[i].getName().compareTo(folderName) == 0)
            {
                result = subFolders[i];
                break;
            }
            result = findFolder(subFolders[i], folderName);
            if(result != null)
                break;
        }

        return result;
    }
}
