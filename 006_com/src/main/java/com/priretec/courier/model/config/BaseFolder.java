/*
 * A JAXB-bound folder description. The type, moduleName and defaultIcon attributes map to strings,
 * and each nested subFolder element becomes one SubFolder in a list. All bindings are declared on
 * the getters, so JAXB uses the getter and setter pairs.
 */
package com.priretec.courier.model.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A folder type of one module whose documents are grouped into virtual sub-folders.
 */
public class BaseFolder {

    private String type;
    private String moduleName;
    private String defaultIcon;
    /**
     * Starts as an empty list, so getSubFolder returns no entries rather than null until
     * setSubFolder replaces it.
     */
    private List<SubFolder> subFolder = new ArrayList<>(1);

    @XmlAttribute(name = "type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @XmlAttribute(name = "moduleName")
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @XmlAttribute(name = "defaultIcon")
    public String getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(String defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    @XmlElement(name = "subFolder")
    public List<SubFolder> getSubFolder() {
        return subFolder;
    }

    public void setSubFolder(List<SubFolder> subFolder) {
        this.subFolder = subFolder;
    }
}
