/*
 * Holds one folder request: the folder name to search for, and a map from permission name to a
 * "true" or "false" string that decides allowed or denied.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import java.util.Map;

class FolderSetup
{
    private String folderPath;

    private Map properties;

    public String getFolderPath()
    {
        return folderPath;
    }

    public void setFolderPath(String folderPath)
    {
        this.folderPath = folderPath;
    }

    public Map getProperties()
    {
        return properties;
    }

    public void setProperties(Map properties)
    {
        this.properties = properties;
    }
}
