/*
 * Folder property editor restricted to the "Draft" folder type, used for a local org's default
 * folder.
 */
package com.priretec.courier.doc;

public class LocalOrgDefaultFolderEditor
    extends LocalOrgFolderEditor {

    public FolderType getFolderType() {
        return getFolderType("Draft");
    }

}
