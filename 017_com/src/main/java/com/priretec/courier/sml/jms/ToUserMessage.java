/*
 * Text message from the current user to chosen recipients, whose ids are joined into one string
 * that isMessageForUser checks on receipt.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * ToUserMessage is a {@link UserMessage} that 
 * a user sends to other user(s).
 */
public class ToUserMessage implements UserMessage
{
    static final long serialVersionUID = -3239333519762975278L;
    private String msg;
    private String usersID;
    private String senderName;

    public ToUserMessage( Collection users, String _msg )
    {
        // Each id is followed by ';', so users 5 and 12 give "5;12;"; an empty collection gives ""
        // and the message matches no one.
        StringBuffer sb = new StringBuffer();
        for ( Iterator iter = users.iterator(); iter.hasNext(); )
        {
            User u = (User) iter.next();
            sb.append( u.getDBID() );
            sb.append( ';' );
        }
        usersID = sb.toString();
        msg = _msg;
        // The sender name is fixed when the message is built, taken from whoever is the current
        // user at that moment.
        senderName = User.getCurrentUser().getName();
    }

    public boolean isMessageForUser( User user )
    {
        String userDBID = Integer.toString( user.getDBID(), 10 );
        StringTokenizer st = new StringTokenizer( usersID, ";" );
        while ( st.hasMoreTokens() )
        {
            String userID = st.nextToken();
            // Compares whole tokens, so id 1 does not match the token 12.
            if ( userDBID.equals( userID ) )
                return true;
        }
        return false;
    }

    public String getMessageText()
    {
        return msg;
    }

    public String getSenderName()
    {
        return senderName;
    }

}
