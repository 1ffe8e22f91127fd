/*
 * Root JAXB element folderGroupConfig, holding the list of baseFolder child elements. The list
 * starts empty and setBaseFolder replaces it wholesale.
 */
package com.priretec.courier.model.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "folderGroupConfig")
public class FolderGroupConfig {

    private List<BaseFolder> baseFolder = new ArrayList<>(1);

    @XmlElement(name = "baseFolder")
    public List<BaseFolder> getBaseFolder() {
        return baseFolder;
    }

    public void setBaseFolder(List<BaseFolder> baseFolder) {
        this.baseFolder = baseFolder;
    }
}
