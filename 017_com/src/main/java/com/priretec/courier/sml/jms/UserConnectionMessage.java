/*
 * Notice that a user logged on or off, holding the event type and the sender's id; createLOGON and
 * createLOGOUT build the two kinds.
 */
package com.priretec.courier.sml.jms;

/**
 * UserConnectionMessage is a notification of session log on/log off events of a user.
 */
public class UserConnectionMessage implements UserMessage
{
    static final long serialVersionUID = -6226316949283551665L;
    public static final int USER_LOGON  = 0;
    public static final int USER_LOGOUT = 1;
    private int             type;
    private int             senderId;

    /**
     * Any int is accepted as the type; only USER_LOGON and USER_LOGOUT are named and recognized by
     * toString.
     */
    public UserConnectionMessage( int _type, int _senderId )
    {
        type     = _type;
        senderId = _senderId;
    }

    public int getType()
    {
        return type;
    }

    public int getSenderId() 
    {
        return senderId;
    }


    public static UserConnectionMessage createLOGON( int _senderId )
    {
        return new UserConnectionMessage( USER_LOGON, _senderId );
    }

    public static UserConnectionMessage createLOGOUT( int _senderId )
    {
        return new UserConnectionMessage( USER_LOGOUT, _senderId );
    }

    /**
     * Return a string representation of the object
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer( super.toString() );
        // An unknown type adds nothing, so only the default Object string is returned.
        switch ( type )
        {
            case USER_LOGON:
                sb.append( " : { USER_LOGON }" );
                break;
            case USER_LOGOUT:
                sb.append( " : { USER_LOGOUT }" );
                break;
            default:
                break;
        }
        return sb.toString();
    }

}
