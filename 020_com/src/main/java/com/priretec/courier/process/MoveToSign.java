/*
 * Moves documents into Outgone, then ToSign, under the current organisation's root, using
 * MoveToDelayed's checks, batch loop and link handling unchanged; only the target folder differs.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;

import java.sql.SQLException;

public class MoveToSign extends MoveToDelayed {

    public Folder getFolderTo() throws SQLException {
        FolderType OutGoneFolderType = FolderType.getFolderTypeBySystemName("Outgone");
        Folder outFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(OutGoneFolderType);

        FolderType ToSendFolderType = FolderType.getFolderTypeBySystemName("ToSign");
        outFolder = outFolder.getSubFolder(ToSendFolderType);

        return outFolder;
    }


}
