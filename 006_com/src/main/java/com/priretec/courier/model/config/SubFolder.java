/*
 * JAXB-bound description of one sub-folder. Five string attributes (name, icon, docField,
 * docFieldValue, subGroupTreeNodeClass) map to fields, and each nested subFolderConfig element
 * becomes one SubFolderConfig in a list. Every binding is declared on a getter, so JAXB works
 * through the getter and setter pairs.
 */
package com.priretec.courier.model.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A virtual sub-folder: its name and icon, the tree node class that shows it, the document types
 * and states it selects and, optionally, a document field and the value it must hold.
 */
public class SubFolder {

    private String name;
    private String icon;
    /**
     * docField and docFieldValue are bound separately; each stays null when its attribute is
     * missing from the element.
     */
    private String docField;
    private String docFieldValue;
    /**
     * Kept only as the class name text from the attribute; this class neither loads nor checks it.
     */
    private String subGroupTreeNodeClass;
    /**
     * Starts as an empty list, so a sub-folder without subFolderConfig elements reports no entries
     * rather than null until setSubFolderConfig replaces it.
     */
    private List<SubFolderConfig> subFolderConfig = new ArrayList<>(1);

    @XmlAttribute(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute(name = "icon")
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @XmlAttribute(name = "docField")
    public String getDocField() {
        return docField;
    }

    public void setDocField(String docField) {
        this.docField = docField;
    }

    @XmlAttribute(name = "docFieldValue")
    public String getDocFieldValue() {
        return docFieldValue;
    }

    public void setDocFieldValue(String docFieldValue) {
        this.docFieldValue = docFieldValue;
    }

    @XmlAttribute(name = "subGroupTreeNodeClass")
    public String getSubGroupTreeNodeClass() {
        return subGroupTreeNodeClass;
    }

    public void setSubGroupTreeNodeClass(String subGroupTreeNodeClass) {
        this.subGroupTreeNodeClass = subGroupTreeNodeClass;
    }

    @XmlElement(name = "subFolderConfig")
    public List<SubFolderConfig> getSubFolderConfig() {
        return subFolderConfig;
    }

    public void setSubFolderConfig(List<SubFolderConfig> subFolderConfig) {
        this.subFolderConfig = subFolderConfig;
    }
}
