package com.priretec.courier.model.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element: one <filter> per admin panel factory (its class name) that gets a tab.
 */
@XmlRootElement(name = "adminPanelConfig")
public class AdminPanelConfig {

    private List<String> filterList = new ArrayList<>(1);

    @XmlElement(name = "filter")
    public List<String> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<String> filterList) {
        this.filterList = filterList;
    }
}
