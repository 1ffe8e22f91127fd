/*
 * Serializable base for document-change messages; it carries only the document's database id, and
 * isDocForUpdate matches a local Doc by that id.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.Doc;

import java.io.Serializable;

public abstract class DocChangedMessage implements Serializable
{
    private int docID;

    public DocChangedMessage( int _docID )
    {
        docID = _docID;
    }

    public DocChangedMessage( Doc doc )
    {
        docID = doc.getDBID();
    }

    /**
     * @return true if the message is for the specified document, false otherwise.
     */
    public boolean isDocForUpdate( Doc doc )
    {
        return doc.getDBID() == docID;
    }

    public int getDocId()
    {
        return docID;
    }

    /**
     * For id 42 this gives the default Object string followed by " : { docID = 42}".
     */
    public String toString()
    {
        return new StringBuffer( super.toString() )
                       .append( " : { " )
                       .append( "docID = " )
                       .append( docID )
                       .append( "}" )
                       .toString();
    }
}
