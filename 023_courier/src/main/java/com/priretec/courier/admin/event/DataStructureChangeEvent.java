/*
 * Abstract base for change events whose subclasses each perform their own reaction in
 * applyChanges, given an IAdminActionAccess.
 */
package com.priretec.courier.admin.event;

import com.priretec.courier.admin.IAdminActionAccess;

import java.util.EventObject;

public abstract class DataStructureChangeEvent extends EventObject
{
    protected DataStructureChangeEvent(Object source)
    {
        super(source);
    }

    public abstract void applyChanges(IAdminActionAccess acc) throws Exception;
}
