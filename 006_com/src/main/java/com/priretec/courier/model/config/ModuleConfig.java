/*
 * Describes one module read from XML: the attributes name, orgNamePattern, moduleName and
 * iconName, plus lists of exchangeConfig and docTypeConfig child elements. The two contains
 * methods use those lists as filters. An empty list admits everything, while a non-empty one
 * admits only listed entries, matched through the equals methods of ExchangeConfig and
 * DocTypeConfig.
 */
package com.priretec.courier.model.config;

import com.priretec.courier.doc.DocType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ModuleConfig {

    private List<ExchangeConfig> importConfigList = new ArrayList<>(1);
    private List<DocTypeConfig> docTypeConfigList = new ArrayList<>();

    private String name;
    private String orgNamePattern;
    private String moduleName;
    private String iconName;

    @XmlElement(name = "exchangeConfig")
    public List<ExchangeConfig> getImportConfigList() {
        return importConfigList;
    }

    public void setImportConfigList(List<ExchangeConfig> importConfigList) {
        this.importConfigList = importConfigList;
    }

    @XmlElement(name = "docTypeConfig")
    public List<DocTypeConfig> getDocTypeConfigList() {
        return docTypeConfigList;
    }

    public void setDocTypeConfigList(List<DocTypeConfig> docTypeConfigList) {
        this.docTypeConfigList = docTypeConfigList;
    }

    /**
     * Returns true when no exchange is configured. Otherwise it searches the list with a temporary
     * ExchangeConfig, so the match is case-sensitive: for a list holding "A", contains("A") is
     * true and contains("a") is false.
     */
    public boolean contains(String exchangeSystemName) {
        boolean result = true;
        if (!importConfigList.isEmpty()) {
            result &= importConfigList.contains(new ExchangeConfig(exchangeSystemName));
        }
        return result;
    }

    /**
     * Same empty-means-all rule for document types, but the match is on docType.getSystemName()
     * and ignores case.
     */
    public boolean contains(DocType docType) {
        boolean result = true;
        if (!docTypeConfigList.isEmpty()) {
            result &= docTypeConfigList.contains(new DocTypeConfig(docType.getSystemName()));
        }
        return result;
    }

    @XmlAttribute(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute(name = "orgNamePattern")
    public String getOrgNamePattern() {
        return orgNamePattern;
    }

    public void setOrgNamePattern(String orgNamePattern) {
        this.orgNamePattern = orgNamePattern;
    }

    @XmlAttribute(name = "moduleName")
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @XmlAttribute(name = "iconName")
    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
