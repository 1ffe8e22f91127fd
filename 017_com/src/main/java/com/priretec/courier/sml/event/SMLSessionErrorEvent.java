/*
 * Event carrying a text description of a session error, which SMLSessionEvtMessenger delivers to
 * session listeners.
 */
package com.priretec.courier.sml.event;

import java.util.EventObject;

public class SMLSessionErrorEvent extends EventObject
{
    private final String issue;

    public SMLSessionErrorEvent( Object source, String issue )
    {
        super( source );
        this.issue = issue;
    }

    public String getIssue()
    {
        return issue;
    }

}
