/*
 * Serializable notice that a folder's contents changed, carrying only the folder's database id; it
 * is not a DocChangedMessage, so J2EEMsgDispatcher hands it to the StorageView.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.Folder;

import java.io.Serializable;

public class FolderContentChangedMessage implements Serializable
{
    static final long serialVersionUID = 3641287280053526086L;
    private int folderID;

    public FolderContentChangedMessage( Folder folder )
    {
        // A null folder leaves folderID at its default value of 0.
        if ( folder != null )
            folderID = folder.getDBID();
    }

    public int getFolderID()
    {
        return folderID;
    }

    public String toString()
    {
        return new StringBuffer( super.toString() )
                       .append( "\t{ " )
                       .append( "folderID = " )
                       .append( folderID )
                       .append( "}" )
                       .toString();
    }
}
