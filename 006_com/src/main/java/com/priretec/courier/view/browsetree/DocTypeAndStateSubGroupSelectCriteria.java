/*
 * Selection criteria for a sub-folder that filters its folder's documents only by the configured
 * document type and state entries.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.model.config.SubFolderConfig;

import java.sql.SQLException;
import java.util.List;

public class DocTypeAndStateSubGroupSelectCriteria  extends SubGroupFolderSelectCriteria {

    public DocTypeAndStateSubGroupSelectCriteria(Folder folder, List<SubFolderConfig> subFoldersConfig) throws SQLException {
        super(folder);
        addSelectCondition(new DocTypeAndStateSelectCondition(subFoldersConfig));
    }
}
