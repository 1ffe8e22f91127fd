/*
 * Event whose application asks the admin access object to refresh document types through
 * changeDocTypes.
 */
package com.priretec.courier.admin.event;

import com.priretec.courier.admin.IAdminActionAccess;

public class DocTypesChangeEvent extends DataStructureChangeEvent
{
    public DocTypesChangeEvent(Object source)
    {
        super(source);
    }

    @Override
    public void applyChanges(IAdminActionAccess acc) throws Exception
    {
        acc.changeDocTypes();
    }
}
