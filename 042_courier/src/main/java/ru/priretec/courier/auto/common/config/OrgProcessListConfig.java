/*
 * Holds the org-process entries of an org-process-list section and finds one of them by system
 * name.
 */
package ru.priretec.courier.auto.common.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import ru.priretec.clf.Log;

public class OrgProcessListConfig {

    private static Log logger = Log.getLogger(OrgProcessListConfig.class.getName());

    public OrgProcessListConfig() {
    }

    private List<OrgProcessConfig> orgProcessList = new ArrayList<OrgProcessConfig>(1);

    @XmlElement(name = "org-process")
    public List<OrgProcessConfig> getOrgProcessList() {
        return orgProcessList;
    }

    public void setOrgProcessList(List<OrgProcessConfig> orgProcessList) {
        this.orgProcessList = orgProcessList;
    }

    /**
     * Linear search that logs each entry it examines and returns the first entry whose systemName
     * equals the argument exactly, or null. When two entries share a name, the first one wins.
     * Every entry needs a systemName, because equals is called on it.
     */
    public OrgProcessConfig getOrgProcessConfig(String orgSystemName) {
        logger.info("OrgProcessListConfig.getOrgProcessConfig for: " + orgSystemName);
        OrgProcessConfig result = null;
        for (Iterator<OrgProcessConfig> it = orgProcessList.iterator(); it.hasNext();) {
            OrgProcessConfig config = it.next();
            logger.info("OrgProcessConfig: " + config);
            if (config.getSystemName().equals(orgSystemName)) {
                result = config;
                break;
            }
        }
        return result;
    }


}
