/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the folder tree of an organisation.
 */
package ru.priretec.ccee.components.repository;

public class FolderTree implements java.io.Serializable {

    private FolderStructureInfo rootFolder;

    public FolderStructureInfo getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(FolderStructureInfo rootFolder) {
        this.rootFolder = rootFolder;
    }
}
