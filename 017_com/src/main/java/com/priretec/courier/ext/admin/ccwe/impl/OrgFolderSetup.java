/*
 * Groups the folder requests for one organisation under its system name, which FolderManager uses
 * to find the repository. Requests keep their insertion order, and duplicates are kept.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import java.util.ArrayList;
import java.util.List;

public class OrgFolderSetup
{
    private String orgName;
    private List folderSetupList = new ArrayList(5);

    public String getOrgName()
    {
        return orgName;
    }

    public void setOrgName(String orgName)
    {
        this.orgName = orgName;
    }

    public List getFolderSetupList()
    {
        return folderSetupList;
    }

    public void addFolderSetup(FolderSetup folderSetup)
    {
        folderSetupList.add(folderSetup);
    }
}
