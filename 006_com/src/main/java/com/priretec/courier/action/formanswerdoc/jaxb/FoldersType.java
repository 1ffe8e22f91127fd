/*
 * Binds the folders element as an ordered list of folder entries.
 */
package com.priretec.courier.action.formanswerdoc.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "foldersType", propOrder = {
    "folder"
})
public class FoldersType {

    protected List<FolderType> folder;

	public List<FolderType> getFolder() {
		// The list is created on first access and is never null after that; callers add folders by
		// changing the returned list.
		if (folder == null) {
            folder = new ArrayList<FolderType>();
        }
        return this.folder;
	}

}
