/*
 * Listener told when the edited DocContent is replaced or modified.
 */
package com.priretec.courier.action.docedit;

import java.util.EventListener;

public interface DocEditContentChangeListener extends EventListener
{
    void docEditContentChanged(DocContentChangeEvent evt);
}
