package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.User;
import com.priretec.util.ConfigProp;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class MessageFactory
{
    private static final String JNDI_NAME_CONNECTION_FACTORY = "ConnectionFactory";
    private static final String MESSAGE_GROUP_TAG = "MessageGroup";
    // Topic name used when none is configured.
    private static final String MESSAGE_GROUP_DEF_VAL = "topic/courierMessages";
    
    private InitialContext jndiContext;
    private TopicSession topicSession;
    private TopicPublisher topicPublisher;
    private TopicSubscriber topicSubscriber;
    private TopicConnection topicConnection;
    private boolean started;

    /**
     * Construct a new MessageFactory
     * @throws Exception if the connection factory cannot be found
     * or the topic session cannot be made
     * @see MessageListener
     */
    public MessageFactory( InitialContext jndiContext ) throws Exception
    {
        assert jndiContext != null;
        this.jndiContext = jndiContext;
        topicSession = getTopicSession();
    }

    /**
     * Set the listener for incoming messages and start the connection
     * the first time a listener is set.
     *
     * @throws JMSException on error
     * There is no ability to "unset" the listener.
     * To stop listening for messages, use {@link #stop}.
     */
    public void setMessageListener( MessageListener messageListener )
        throws JMSException
    {
        if ( topicSubscriber != null )
        {
            topicSubscriber.setMessageListener( messageListener );
            if ( !started )
            {
                topicConnection.start();
                started = true;
            }
        }
    }

    /**
     * Publish the message
     *
     * @param messageToSend The message to publish. Must not be null
     * @throws JMSException if there is an underlying system problem
     */
    void publishMessage( Message messageToSend ) throws JMSException
    {
        if ( topicPublisher != null )
            topicPublisher.publish( messageToSend );
    }

    public void publishMessage( Serializable message ) throws JMSException
    {
        publishMessage( getObjectMessage( message ) );
    }

    private Message getObjectMessage( Serializable message ) throws JMSException
    {
        Message messageToSend = topicSession.createObjectMessage( message );
        messageToSend.setStringProperty( "EditSession", Integer.toString(User.getCurrentUser().getDBID()) );
        return messageToSend;
    }

    private TopicSession getTopicSession() throws NamingException, JMSException
    {
        TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory)
        jndiContext.lookup( JNDI_NAME_CONNECTION_FACTORY );

        TopicSession result = null;
        if ( topicConnectionFactory != null )
        {
            topicConnection = topicConnectionFactory.createTopicConnection();
            if ( topicConnection != null )
            {
                result = topicConnection.createTopicSession( false,
                                                             Session.AUTO_ACKNOWLEDGE );
            }
        }
        return result;
    }

    /**
     * Stop and close the topic connection
     */
    public void stop() throws JMSException
    {
        if ( topicConnection != null )
        {
            topicConnection.stop();
            topicConnection.close();
        }
    }

    public void setupTopic() throws JMSException
    {
        ConfigProp prop = ConfigProp.getDefaultConfig();
        // get the name for the message topic from the default config.
        String messageGroupName = prop.getProperty( MESSAGE_GROUP_TAG,
                                                    MESSAGE_GROUP_DEF_VAL );

        Topic topic = topicSession.createTopic( messageGroupName );
        topicPublisher = topicSession.createPublisher( topic );
        // skip messages published by the current user
        String messageSelector = new StringBuffer("EditSession <> '").append(User.getCurrentUser().getDBID()).append("'").toString();
        topicSubscriber = topicSession.createSubscriber( topic,
                                                         messageSelector,
                                                         false );
    }

}
