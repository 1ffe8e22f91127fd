/*
 * Folder property editor restricted to the "Trash" folder type, used for a local org's trash
 * folder.
 */
package com.priretec.courier.doc;

public class LocalOrgTrashFolderEditor
    extends LocalOrgFolderEditor {

    public FolderType getFolderType() {
        return getFolderType("Trash");
    }

}
