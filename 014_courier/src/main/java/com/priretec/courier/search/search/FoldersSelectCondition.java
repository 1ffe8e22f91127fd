/*
 * Builds the SQL fragment that limits documents to one folder, or, with the subfolder flag, to
 * every folder of the same organisation whose FirstIndex lies in the folder's first-to-last index
 * range. The numbers are formatted straight into the text, so setWhereValues binds nothing and
 * returns start unchanged.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.FolderSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FoldersSelectCondition extends FolderSelectCondition
{
    private final boolean includeSubfolders;

    public FoldersSelectCondition(Folder _folder, boolean _includeSubfolders) throws SQLException
    {
        super(_folder);
        includeSubfolders = _includeSubfolders;
    }

    public String getSelectQuery(String fromClause)
    {
        StringBuffer strBuf = new StringBuffer(fromClause).append(" AND Doc.Folder ");
        if (includeSubfolders)
        {
            // For organisation 3 with indices 10 to 20, this appends: IN (SELECT ID FROM Folder
            // WHERE 3 = LocalOrg AND FirstIndex BETWEEN 10 AND 20).
            strBuf.append(String.format("IN (SELECT ID FROM Folder WHERE %d = LocalOrg AND FirstIndex BETWEEN %d AND %d)", folder.getLocalOrgId(), folder.getFirstIndex(), folder.getLastIndex())); 
        }
        else
            strBuf.append("= ").append(folder.getDBID());

        appendACLClause(strBuf);
        return strBuf.toString();
    }

    public int setWhereValues(PreparedStatement pstmt, int start) throws SQLException
    {
        return start;
    }
}
