/*
 * Declares a staged admin setup. In the implementation shown, init comes first, the set and add
 * calls then collect organisation, user, certificate, log and folder settings, and execute applies
 * them with the given credentials.
 */
package com.priretec.courier.ext.admin.ccwe;

import java.util.Map;

public interface IAdminManager
{
    public void init();

    public void setOrg(String systemName, String name, String description);

    public void setUser(String login, String name, String userGroup, String password);

    public void addCertificate(byte[] certificates, String signSet, String signType, boolean addToUser);

    public void addLogSetup(String actionName, Boolean enable);

    public void addFolderSetup(String folderPath, Map properties);

    public void execute(String login, String password) throws Exception;
}
