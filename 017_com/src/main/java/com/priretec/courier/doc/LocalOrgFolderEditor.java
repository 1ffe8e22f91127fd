/*
 * Folder property editor that builds a local-org folder panel, using the folder type chosen by
 * each subclass through getFolderType.
 */
package com.priretec.courier.doc;

import java.awt.Component;

public class LocalOrgFolderEditor
    extends FolderEditor {

    public Component getCustomEditor() {
        if (editor == null) {
            // Built once on first request and reused, with its state restored from prop and part.
            editor = new LocalOrgFolderCustomEditor(this, folder, getFolderType());
            editor.restoreState(prop, part);
        }
        return editor;
    }

}
