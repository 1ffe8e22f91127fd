/*
 * Event whose application makes the admin access object reload the menu through reloadMenu.
 */
package com.priretec.courier.admin.event;

import com.priretec.courier.admin.IAdminActionAccess;

public class MenuChangeEvent extends DataStructureChangeEvent
{
    public MenuChangeEvent(Object source)
    {
        super(source);
    }

    @Override
    public void applyChanges(IAdminActionAccess acc) throws Exception
    {
        acc.reloadMenu();
    }
}
