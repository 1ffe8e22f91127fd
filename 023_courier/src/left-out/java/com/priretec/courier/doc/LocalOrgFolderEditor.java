/*
 * Folder editor that, like FolderEditor, creates its custom editor once on first request, but as a
 * LocalOrgFolderCustomEditor.
 */
package com.priretec.courier.doc;

import java.awt.Component;

/**
 * 
 * Редактор значений папок, расположенных только в рамках организации
 *
 */
public class LocalOrgFolderEditor extends FolderEditor {

    public LocalOrgFolderEditor() {
    }

    public Component getCustomEditor() {
        if (editor == null) {
            editor = new LocalOrgFolderCustomEditor(folder, getFolderType());
            editor.restoreState(prop, part);
        }

        return editor;
    }

}
