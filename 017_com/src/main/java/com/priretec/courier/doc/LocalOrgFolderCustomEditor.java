/*
 * Provides the folder picking panel for local org folder properties. It limits which orgs are
 * offered and whether a folder can be edited before it is saved.
 */
package com.priretec.courier.doc;

import java.util.Vector;

public class LocalOrgFolderCustomEditor
    extends FolderCustomEditor {

    public LocalOrgFolderCustomEditor(FolderEditor editor,
                                      Folder folder,
                                      FolderType folderType) {
        super(editor, folder, folderType);
    }

    /**
     * When a folder is being edited, only its owning org is offered. Otherwise every local org
     * reachable by the current user is offered.
     */
    protected Vector getLocalOrgList() throws Exception {
        Vector result = new Vector();
        if (currFolder != null) {
            result.add(currFolder.getOrgOwned());
        } else {
            result.addAll(LocalOrg.getLocalOrgsByUser(User.getCurrentUser()));
        }
        return result;
    }

    public void setEnabled(boolean isEnabled) {
        // With no current folder the text field and button are left as they are, and only the base
        // handling applies.
        if (currFolder != null) {
            //текстовое поле редактируется только для сохранённой папки
            text.setEditable(currFolder.getDBID() != 0);
            //кнопка доступна только для сохранённой папки
            button.setEnabled(currFolder.getDBID() != 0);
        }
        super.setEnabled(isEnabled);
    }

}
