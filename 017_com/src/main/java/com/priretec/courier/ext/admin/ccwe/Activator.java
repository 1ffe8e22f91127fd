/*
 * Builds the admin manager from JNDI properties. setJndiProperties must run before getService,
 * which copies those properties into a Hashtable environment for a new AdminManagerImpl on every
 * call.
 */
package com.priretec.courier.ext.admin.ccwe;

import com.priretec.courier.ext.admin.ccwe.impl.AdminManagerImpl;

import java.util.Hashtable;
import java.util.Properties;

public class Activator
{
    private Properties jndiProperties;

    public void setJndiProperties(Properties jndiProperties)
    {
        this.jndiProperties = jndiProperties;
    }

    public IAdminManager getService()
    {
        Hashtable jndiEnv = new Hashtable(jndiProperties);
        return new AdminManagerImpl(jndiEnv);
    }
}
