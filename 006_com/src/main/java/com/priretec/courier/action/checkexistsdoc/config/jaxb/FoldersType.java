package com.priretec.courier.action.checkexistsdoc.config.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for folders_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "folders_type", propOrder = { "folder" })
public class FoldersType
{

    protected List<FolderType> folder;

    /**
     * Gets the value of the folder property.
     */
    public List<FolderType> getFolder()
    {
        // Created lazily, so callers always get a live list and never null; adding to it changes
        // this object, as no setter exists.
        if (folder == null) {
            folder = new ArrayList<FolderType>();
        }
        return this.folder;
    }

}
