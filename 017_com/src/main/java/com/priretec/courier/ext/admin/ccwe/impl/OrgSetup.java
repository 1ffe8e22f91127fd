/*
 * Holds the system name, display name and description of one organization as plain bean properties
 * with no validation or defaults, so each property stays null until its setter is called.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

/**
 * Организация, которую надо завести или обновить на сервере
 */
public class OrgSetup
{
    private String systemName;

    private String name;

    private String description;

    public String getSystemName()
    {
        return systemName;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
