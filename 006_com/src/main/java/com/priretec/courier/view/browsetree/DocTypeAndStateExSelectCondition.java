/*
 * Builds an SQL fragment that keeps documents matching any of the configured sub-folder entries.
 * Each entry restricts document type, state, or both. Type ids and states are written straight
 * into the text, so no bind parameters are used.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.model.config.SubFolderConfig;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class DocTypeAndStateExSelectCondition implements IDocSelectCondition {

    /**
     * Entries are joined with OR. A null list fails at the first isEmpty call.
     */
    private final List<SubFolderConfig> subFolderConfig;

    public DocTypeAndStateExSelectCondition(List<SubFolderConfig> subFolderConfig) {
        this.subFolderConfig = subFolderConfig;
    }

    public String getSelectQuery(String query) {
        // No entries means no restriction, so the query comes back unchanged.
        if (subFolderConfig.isEmpty()) {
            return query;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(" AND (");
        Iterator<SubFolderConfig> subFolderConfigIterator = subFolderConfig.iterator();
        while (subFolderConfigIterator.hasNext()) {
            buf.append(" ( ");
            final SubFolderConfig folderConfig = subFolderConfigIterator.next();
            // The branch is chosen from getDocTypesStr sizes while the ids come from getDocTypes,
            // so both lists are expected to have the same length.
            if (!folderConfig.getDocTypesStr().isEmpty()) {
                if (folderConfig.getDocTypesStr().size() == 1) {
                    buf.append(" Doc.DocType=").append(folderConfig.getDocTypes().get(0).getDBID());
                } else {
                    buf.append(" Doc.DocType IN  ( ");
                    Iterator<DocType> docTypeConfigIterator = folderConfig.getDocTypes().iterator();
                    while (docTypeConfigIterator.hasNext()) {
                        buf.append(docTypeConfigIterator.next().getDBID());
                        if (docTypeConfigIterator.hasNext()) {
                            buf.append(',');
                        }
                    }
                }
            }
            // Closes the IN list opened above. A single type uses = and needs no bracket.
            if (!folderConfig.getDocTypesStr().isEmpty() && folderConfig.getDocTypesStr().size() > 1) {
                buf.append(" ) ");
            }

            // AND is needed only when a type test comes before the state test in the same group.
            if (!folderConfig.getStatesStr().isEmpty() && !folderConfig.getDocTypesStr().isEmpty()) {
                if (folderConfig.getStatesStr().size() == 1) {
                    buf.append(" AND Doc.State=").append(folderConfig.getStatesStr().get(0));
                } else {
                    buf.append(" AND Doc.State IN  ( ");
                }
            } else if (!folderConfig.getStatesStr().isEmpty()) {
                if (folderConfig.getStatesStr().size() == 1) {
                    buf.append(" Doc.State=").append(folderConfig.getStatesStr().get(0));
                } else {
                    buf.append(" Doc.State IN  ( ");
                }
            }
            // Fills and closes the state IN list that either branch above opened.
            if (!folderConfig.getStatesStr().isEmpty() && folderConfig.getStatesStr().size() > 1) {
                Iterator<String> stateConfigIterator = folderConfig.getStatesStr().iterator();
                while (stateConfigIterator.hasNext()) {
                    buf.append(stateConfigIterator.next());
                    if (stateConfigIterator.hasNext()) {
                        buf.append(',');
                    }
                }
                buf.append(" ) ");
            }
            // Example: types with ids 5 and 7 and state 2 give ( Doc.DocType IN ( 5,7 ) AND
            // Doc.State=2 ).
            buf.append(" ) ");

            if (subFolderConfigIterator.hasNext()) {
                buf.append(" OR ");
            }
        }
        buf.append(" ) ");
        return query + buf.toString();
    }

    /**
     * Nothing is bound, so the index passes through unchanged.
     */
    public int setWhereValues(PreparedStatement preparedStatement, int i) throws SQLException {
        return i;
    }
}
