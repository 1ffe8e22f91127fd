package com.priretec.courier.sml.event;

import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;

public class SMLSessionSaverEvent extends EventObject
{

    /**
     * Holds the caller's collection itself, not a copy, so later changes to that collection show
     * through getDocIDs.
     */
    private Collection  docIDs;

    public SMLSessionSaverEvent( Object _source, Collection _ccjeDocsId )
    {
        super( _source );

        docIDs = new HashSet();

        docIDs = _ccjeDocsId;
    }

    public Collection getDocIDs()
    {
        return docIDs;
    }

}
