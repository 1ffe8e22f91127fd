/*
 * Custom folder editor for organisation folders that narrows the organisation choice and locks
 * editing of folders whose database id is 0.
 */
package com.priretec.courier.doc;

import com.priretec.courier.app.Session;
import com.priretec.courier.manager.OrgManager;

import java.util.Vector;

/**
 * 
 * Пользовательский редактор значений папок организации
 *
 */
public class LocalOrgFolderCustomEditor extends FolderCustomEditor {

    private static final long serialVersionUID = -6869869103945547510L;

    public LocalOrgFolderCustomEditor(Folder folder, FolderType folderType) {
        super(folder, folderType);
    }

    @Override
    protected Vector<LocalOrg> getLocalOrgList() throws Exception {
        Vector<LocalOrg> result = new Vector<LocalOrg>();
        OrgManager orgManager = Session.getCoreManager().getOrgManager();
        if (currFolder != null) {
            result.add(orgManager.getLocalOrg(currFolder.getLocalOrgId()));
        } else {
            result.addAll(orgManager.getLocalOrgsByUser(Session.getSession().getCurrentUser()));
        }
        return result;
    }

    public void setEnabled(boolean enabled) {
        // The text field and button are touched only when a folder is set; a DBID of 0 makes both
        // read-only before super.setEnabled runs.
        if (currFolder != null) {
            text.setEditable(currFolder.getDBID() != 0);
            button.setEnabled(currFolder.getDBID() != 0);
        }
        super.setEnabled(enabled);
    }
}
