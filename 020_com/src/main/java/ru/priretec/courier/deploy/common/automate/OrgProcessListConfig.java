/*
 * Holds the list of organisation process configurations and finds one by organisation system name,
 * logging the lookup and each candidate checked.
 */
package ru.priretec.courier.deploy.common.automate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

public class OrgProcessListConfig
{
    private static Log logger = Log.getLogger(OrgProcessListConfig.class.getName());
    private List orgProcessList = new ArrayList(1);

    public List getOrgProcessList()
    {
        return orgProcessList;
    }

    public void setOrgProcessList(List orgProcessList)
    {
        this.orgProcessList = orgProcessList;
    }

    /**
     * Returns the first configuration whose system name equals the argument exactly, or null when
     * none matches or the list is empty.
     */
    public OrgProcessConfig getOrgProcessConfig(String orgSystemName)
    {
        logger.info("OrgProcessListConfig.getOrgProcessConfig for: " + orgSystemName);
        OrgProcessConfig result = null;
        Iterator it = orgProcessList.iterator();
        while (it.hasNext())
        {
            OrgProcessConfig config = (OrgProcessConfig) it.next();
            // Each candidate is logged through its toString, which gives its description.
            logger.info("OrgProcessConfig: " + config);
            if (config.getSystemName().equals(orgSystemName))
            {
                result = config;
                break;
            }
        }
        return result;
    }

}
