/*
 * Event that, when applied, forwards a key-list change to every KeyListChangeListener registered
 * with the session's listener manager.
 */
package com.priretec.courier.admin.event;

import com.priretec.courier.admin.IAdminActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyListChangeEvent;
import com.priretec.courier.crypto.KeyListChangeListener;

public class SignKeysChangeEvent extends DataStructureChangeEvent
{
    private static final long serialVersionUID = -8935214489508666371L;

    public SignKeysChangeEvent(Object source)
    {
        super(source);
    }

    @Override
    public void applyChanges(IAdminActionAccess acc) throws Exception
    {
        KeyListChangeListener[] listeners =
            Session.getListenerManager().getListeners(
                KeyListChangeListener.class);
        
        // All listeners share one event whose source is the admin access object. An empty array
        // calls nothing, and an exception from one listener ends the loop and leaves applyChanges.
        KeyListChangeEvent event = new KeyListChangeEvent(acc);
        
        for (KeyListChangeListener keyListChangeListener : listeners)
        {
            keyListChangeListener.keyListChanged(event);
        }
    }
}
