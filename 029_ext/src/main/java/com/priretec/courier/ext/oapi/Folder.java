/*
 * Defines the extension API's folder: names, tree navigation, contained documents, removal,
 * organization lookup and access to the wrapped core folder.
 */
package com.priretec.courier.ext.oapi;

import java.util.Collection;
import java.util.List;

/**
 * Extension object model: Folder, as 029's implementation and its callers use it.
 */
public interface Folder {

    String getName();
    String getTitle();
    String getPath();
    String getType();
    Folder getParent();
    /**
     * Changing, removing and some lookup calls declare InternalErrorException.
     */
    void setParent(Folder parent) throws InternalErrorException;
    Folder getSubfolder(String path);
    Folder getSubfolderType(String type) throws InternalErrorException;
    List<Folder> getSubfolders();
    Collection<Document> getDocs();
    void remove() throws InternalErrorException;
    String getOrg() throws InternalErrorException;
    /**
     * This overloads Object.equals and does not override it, since it takes a Folder argument.
     */
    boolean equals(Folder otherFolder);
    com.priretec.courier.doc.Folder getWrappedFolder();
}
