/*
 * Document-change message that also carries the lock flag, which TaskFactory hands to the state
 * update task.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.Doc;

/**
 * DocStateChangedMessage is a {@link DocChangedMessage} that 
 * describes a document state change
 * (i.e., it has been locked or unlocked).
 */
public class DocStateChangedMessage extends DocChangedMessage
{
    static final long serialVersionUID = 3829117439727198002L;
    private boolean docLocked;

    /**
     * Captures the document's lock state at construction, so locking or unlocking doc afterwards
     * does not change the message.
     */
    public DocStateChangedMessage( Doc doc )
    {
        this( doc.getDBID(), doc.isLocked() );
    }

    public DocStateChangedMessage( int docID, boolean _docLocked )
    {
        super( docID );
        docLocked = _docLocked;
    }

    public boolean isDocumentLocked()
    {
        return docLocked;
    }

    /**
     * For id 7 while locked, the base text ending " : { docID = 7}" is followed by a line break
     * and ": { docLocked = true}".
     */
    public String toString()
    {
        return new StringBuffer( super.toString() )
                       .append( "\n: { " )
                       .append( "docLocked = " )
                       .append( docLocked )
                       .append( "}" )
                       .toString();
    }
}
