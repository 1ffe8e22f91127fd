package com.priretec.courier.ext.oapi;

/**
 * Extension object model: RepositoryFolder, as 029's implementation and its callers use it.
 */
public interface RepositoryFolder {

    Folder resolvePath(String path) throws Exception;
    Folder makeFolder(String folderType, String folderName, String docTitle) throws InternalErrorException;
    Folder makeFolder(Folder parent, String folderType, String folderName, String docTitle) throws InternalErrorException;
    Folder getRootFolder() throws Exception;
    Folder getDefaultFolder() throws Exception;
    Folder getTrashFolder() throws Exception;
    void close();
}
