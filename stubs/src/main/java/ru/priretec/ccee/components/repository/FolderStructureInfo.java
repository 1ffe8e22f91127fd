/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a folder of an organisation with its subfolders.
 */
package ru.priretec.ccee.components.repository;

public class FolderStructureInfo implements java.io.Serializable {

    private String id;
    private String name;
    private FolderStructureInfo[] subFolders;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FolderStructureInfo[] getSubFolders() {
        return subFolders;
    }

    public void setSubFolders(FolderStructureInfo[] subFolders) {
        this.subFolders = subFolders;
    }
}
