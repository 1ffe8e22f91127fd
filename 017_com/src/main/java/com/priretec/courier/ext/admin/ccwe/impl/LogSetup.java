/*
 * Collects action names mapped to a Boolean enable flag, plus the repository id they apply to. A
 * repeated name keeps only its last flag, and a null flag leaves that action unchanged.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import java.util.HashMap;
import java.util.Map;

public class LogSetup
{
    private Map logSetupProperties = new HashMap();
    private String repositoryId;

    public Map getLogSetupProperties()
    {
        return logSetupProperties;
    }

    public void addLogSetup(String actionName, Boolean enable)
    {
        logSetupProperties.put(actionName, enable);
    }

    public void setRepositoryId(String repositoryId)
    {
        this.repositoryId = repositoryId;
    }

    public String getRepositoryId()
    {
        return repositoryId;
    }
}
