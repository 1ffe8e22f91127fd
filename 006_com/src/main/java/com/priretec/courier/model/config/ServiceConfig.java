/*
 * JAXB root element serviceConfig. Every moduleConfig child becomes one ModuleConfig in a list
 * bound through the annotated getter.
 */
package com.priretec.courier.model.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of serviceConfig.xml: one <moduleConfig> per deployment module.
 */
@XmlRootElement(name = "serviceConfig")
public class ServiceConfig {

    /**
     * Created empty, so getModuleConfigList returns an empty list rather than null when no
     * moduleConfig element is present.
     */
    private List<ModuleConfig> moduleConfigList = new ArrayList<>(1);

    @XmlElement(name = "moduleConfig")
    public List<ModuleConfig> getModuleConfigList() {
        return moduleConfigList;
    }

    public void setModuleConfigList(List<ModuleConfig> moduleConfigList) {
        this.moduleConfigList = moduleConfigList;
    }
}
