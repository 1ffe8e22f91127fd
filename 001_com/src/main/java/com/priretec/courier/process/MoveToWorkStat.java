/*
 * Keeps all of the parent's checks and moves and redirects them, through getFolderTo, to
 * Outgone/Draft.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;

import java.sql.SQLException;

/**
 * Процесс перемещения выбранных документов в папку "Draft"
 */
public class MoveToWorkStat extends MoveToDelayedStat {
    /**
     * Resolved again on each call; the parent's run also adds this folder to its change
     * notifications.
     */
    @Override
    public Folder getFolderTo() throws SQLException {
        return Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager()
                .getFolderTypeBySystemName("Outgone")).getSubFolder(Session.getCoreManager().getFolderManager()
                .getFolderTypeBySystemName("Draft"));
    }

}
