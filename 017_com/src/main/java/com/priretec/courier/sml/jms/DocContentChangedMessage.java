package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.Doc;

/**
 * DocContentChangedMessage is a {@link DocChangedMessage} that
 * notifies about a change of the document content.
 */

public class DocContentChangedMessage extends DocChangedMessage
{
    static final long serialVersionUID = -763755519821545036L;

    public DocContentChangedMessage( Doc doc )
    {
        super( doc );
    }

    public DocContentChangedMessage( int docID )
    {
        super( docID );
    }
}
