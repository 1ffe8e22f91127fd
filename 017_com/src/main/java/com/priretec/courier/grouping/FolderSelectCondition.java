/*
 * Restricts a document query to one folder and to the documents the given user may see in it. Each
 * constructor resolves the user's access control for the folder once, from a FolderACL.
 * getSelectQuery then appends the folder match and an EXISTS subquery built from that access
 * control, with every ID written as a literal. isHasAccess and isReadOnly read the same access
 * control, so callers can skip the query entirely or block edits.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.User;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Условие для выборки документа с учетом индивидуального статуса текущего пользователя для папки
 */
public class FolderSelectCondition implements IDocSelectCondition
{
    /**
     * Выбираемая папка
     */
    protected Folder folder;
    /**
     * Пользователь, от имени которого проверяется доступ (кто просматривает список с папки)
     */
    protected User user;
    /**
     * Полномочия пользователя для папки
     */
    protected FolderACL.AccessControl ac;

    public FolderSelectCondition(Folder folder)
    throws SQLException
    {
        // Uses User.getCurrentUser() as the user whose rights are checked.
        this(folder,User.getCurrentUser());
    }

    public FolderSelectCondition(Folder folder,User user)
    throws SQLException
    {
        assert folder!=null;
        assert user!=null;
        this.folder=folder;
        this.user=user;

        // The ACL is loaded for this user from the folder DBMS. The resulting ac may be null,
        // which means the user has no access.
        FolderACL acl=FolderACL.getFolderACL(Folder.getDBMS(),user);

        ac=acl.getAccessControl(folder);
    }

    /**
     * This form takes an already loaded ACL, so one lookup can serve several conditions. acl must
     * not be null.
     */
    public FolderSelectCondition(Folder folder,User user,FolderACL acl)
    {
        assert folder!=null;
        assert user!=null;
        this.folder=folder;
        this.user=user;

        ac=acl.getAccessControl(folder);
    }

    Folder getFolder(){return folder;}

    boolean isHasAccess()
    throws SQLException
    {
        // A null access control means the user has no rights for this folder.
        return ac!=null;
    }

    boolean isReadOnly()
    throws SQLException
    {
        // Returns true only when access exists and modification is not allowed. Without access it
        // returns false, not true.
        return ac!=null && !ac.isAllowModify();
    }

    public String getSelectQuery(String query)
    {
        StringBuffer result=new StringBuffer(query);

        result.append(" AND Doc.Folder=").append(folder.getDBID());
        // appendACLClause reads ac, so it needs isHasAccess() to be true first.
        appendACLClause(result);

        return result.toString();
    }

    /**
     * Appends the check that the current user may see the document through the folder's access rows.
     */
    protected void appendACLClause(StringBuffer result)
    {
        // The subquery joins through the current user's group and also requires a DocTypeAccess
        // row for the document's type. DocAccessLevel 2 admits any such document, 1 admits only
        // those whose owner is in the same group, and 0 admits only the user's own documents. The
        // folder ID here is taken from the access control, not from the folder field.
        result.append(" AND EXISTS")
        .append(" (")
            .append("  SELECT * FROM")
                .append("   UserInfo Owner,UserInfo CurrUser,")
                .append("   DocTypeAccess,FolderAccess")
            .append("  WHERE")
                .append("   Doc.Owner=Owner.ID AND")
                .append("   FolderAccess.UserGroup=CurrUser.UserGroup AND")
                .append("   FolderAccess.Folder=").append(ac.getFolder().getDBID())
                .append(" AND")
                .append("   CurrUser.ID=").append(user.getDBID())
                .append(" AND")
                .append("   DocTypeAccess.UserGroup=CurrUser.UserGroup AND")
                .append("   DocTypeAccess.DocType=Doc.DocType AND")
                .append("   (")
                .append("    (FolderAccess.DocAccessLevel=2) OR")
                .append("    (FolderAccess.DocAccessLevel=1 AND Owner.UserGroup=CurrUser.UserGroup) OR")
                .append("    (FolderAccess.DocAccessLevel=0 AND CurrUser.ID=Owner.ID) ")
                .append(") ")
        .append(")");
    }

    /**
     * No placeholders are used, so index comes back unchanged.
     */
    public int setWhereValues(PreparedStatement stmt, int index)
    throws SQLException{return index;}
}
