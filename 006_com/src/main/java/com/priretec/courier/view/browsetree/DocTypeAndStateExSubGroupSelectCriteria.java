/*
 * Selection criteria for a sub-folder whose documents must match the configured type and state
 * entries and must also carry a given document field value.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.model.config.SubFolderConfig;

import java.sql.SQLException;
import java.util.List;

public class DocTypeAndStateExSubGroupSelectCriteria  extends SubGroupFolderSelectCriteria {

    public DocTypeAndStateExSubGroupSelectCriteria(Folder folder,
                                               List<SubFolderConfig> subFoldersConfig,
                                               String docField,
                                               String docFieldValue
                                               ) throws SQLException {
        super(folder);
        // The conditions are added in this order. Only the second binds parameters, first the
        // field name and then its value.
        addSelectCondition(new DocTypeAndStateExSelectCondition(subFoldersConfig));
        addSelectCondition(new DocFieldValueEqSelectCondition(docField, docFieldValue));
    }
}
