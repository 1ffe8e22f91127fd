/*
 * Loads recipient lists through the factory singleton, which it fetches directly with the same
 * call that getFactory makes. It also tells whether a list has document types assigned. To do so
 * it runs a count query under the connection lock and reads one integer from the first row.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.RecipientList;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RecipientListProvider extends Provider {
    public RecipientListProvider() {
    }

    @SuppressWarnings({"unchecked"})
    public List<RecipientList> getRecipientLists(DBMS dbms) throws EDBException {
        return DBMSObjectFactory.getInstance().getDBMSObjectList(dbms, RecipientList.class);
    }

    public RecipientList getRecipientList(DBMS dbms, int id) throws SQLException {
        return DBMSObjectFactory.getInstance().getDBMSObject(dbms, RecipientList.class, id);
    }

    /**
     * True for any non-zero count. A query that returns no row counts as 0, so it gives false.
     */
    public boolean isHaveAssignedDocTypes(DBMS dbms, RecipientList recipientList) throws SQLException {
        return getNumOfAssignedDocTypes(dbms, recipientList) != 0;
    }

    private int getNumOfAssignedDocTypes(DBMS dbms, RecipientList recipientList) throws SQLException {
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement("RecipientList.getNumOfAssignedDocTypes");
            try {
                stmt.setInt(1, recipientList.getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    // Only the first column of the first row is read. Returning inside the try
                    // still runs all three finally blocks: they close the result set and the
                    // statement and release the lock.
                    if (rs.next()) {
                        return rs.getInt(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbms.releaseConnection();
        }
        // Reached only when the query returns no row.
        return 0;
    }
}
