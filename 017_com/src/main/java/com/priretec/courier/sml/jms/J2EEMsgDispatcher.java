/*
 * JMS listener that unwraps ObjectMessage payloads and routes them. Document-change messages go to
 * DocumentFactory, user messages go to ShowTextMessage, and everything else goes to the
 * StorageView given at construction. Messages that are not ObjectMessages, cannot be unwrapped, or
 * carry a null payload are dropped after any logging.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.app.StorageView;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.sml.ShowTextMessage;
import com.priretec.util.Msg;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * J2EEMsgDispatcher is responsible for giving messages sent by JMS
 * to those who care about it.
 */
public final class J2EEMsgDispatcher implements MessageListener
{

    private StorageView storeView;

    public J2EEMsgDispatcher( StorageView storeView )
    {
        this.storeView = storeView;
    }

    /**
     * onMessage is called by the JMS system
     * when there is a new message on the message topic.
     */
    public void onMessage( Message inMessage )
    {
        if ( Msg.isDebugLevel() )
            Msg.message( Msg.DEBUG, "[start] J2EEMsgDispatcher.onMessage: " );
        Object msgObj = getMsgObj( inMessage );
        // A null from getMsgObj means the message was not an ObjectMessage, could not be read, or
        // had no payload, and it is dropped here.
        if ( null != msgObj )
        {
            if ( msgObj instanceof DocChangedMessage )
                DocumentFactory.getInstance().onMessage( (DocChangedMessage)msgObj );
            else if ( msgObj instanceof UserMessage ) 
                ShowTextMessage.getInstance().onMessage( msgObj );
            else
                storeView.onMessage( msgObj );
        }
        if ( Msg.isDebugLevel() )
            Msg.message( Msg.DEBUG, "[end] J2EEMsgDispatcher.onMessage " );
    }
    
    private static Object getMsgObj( Message inMessage )
    {
        Object msgObj = null;
        try
        {
            // A message that is not an ObjectMessage makes this cast throw; the ClassCastException
            // is only logged, and null is returned.
            ObjectMessage msg = (ObjectMessage) inMessage;
            msgObj = msg.getObject();
        }
        catch ( ClassCastException e )
        {
            Msg.logStackTrace( e );
        }
        catch ( JMSException ex )
        {
            Msg.logStackTrace( ex );
            Msg.message( Msg.DEBUG, "Error in J2EEMsgDispatcher.onMessage(): " );
            Msg.message( Msg.DEBUG, ex.getLocalizedMessage() );
        }
        
        return msgObj;
    }

}
