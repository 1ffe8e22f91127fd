/*
 * Event that carries a list of local organizations and, when applied, hands that same list to
 * changeFolderTree.
 */
package com.priretec.courier.admin.event;

import com.priretec.courier.admin.IAdminActionAccess;
import com.priretec.courier.doc.LocalOrg;

import java.util.List;

public class FolderTreeChangeEvent extends DataStructureChangeEvent
{
    private static final long serialVersionUID = -8076728239284225284L;

    /**
     * Stored as given, without copying, so later changes to the caller's list are seen here.
     */
    private List<LocalOrg> orgs;

    public FolderTreeChangeEvent(Object source, List<LocalOrg> orgs)
    {
        super(source);
        this.orgs = orgs;
    }

    @Override
    public void applyChanges(IAdminActionAccess acc) throws Exception
    {
        acc.changeFolderTree(orgs);
    }
}
