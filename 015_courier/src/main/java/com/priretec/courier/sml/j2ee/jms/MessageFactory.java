package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.app.Session;
import com.priretec.util.ConfigProp;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Фабрика сообщений, обменивающихся между рабочими станциями
 */
public class MessageFactory {
    /**
     * JNDI names looked up in the supplied context. The topic name comes from config key
     * MessageGroup.
     */
    private static final String JNDI_NAME_CONNECTION_FACTORY = "ConnectionFactory";
    private static final String MESSAGE_GROUP_TAG = "MessageGroup";
    private static final String MESSAGE_GROUP_DEF_VAL = "topic/courierMessages";

    private InitialContext jndiContext;
	private TopicSession topicSession;
	private TopicPublisher topicPublisher;
	private TopicSubscriber topicSubscriber;
	private TopicConnection topicConnection;
	private boolean started;

	/**
	 * Конструктор
	 * @param jndiContext InitialContext
	 * @throws Exception
	 */
	public MessageFactory(InitialContext jndiContext) throws Exception{
		assert jndiContext != null;
		this.jndiContext = jndiContext;
		// Opens the connection and session at once. The publisher and subscriber stay null until
		// setupTopic().
		topicSession = getTopicSession();
	}

	/**
	 * Добавляет MessageListener
	 * @param messageListener MessageListener
	 * @throws JMSException
	 */
	public void setMessageListener(MessageListener messageListener) throws JMSException {
		// A no-op before setupTopic(). The connection is started only once, on the first listener;
		// JMS delivers nothing on a stopped connection.
		if (topicSubscriber != null) {
			topicSubscriber.setMessageListener(messageListener);
			if (!started) {
				topicConnection.start();
				started = true;
			}
		}
	}

	/**
	 * Публикует сообщение
	 * @param messageToSend Message
	 * @throws JMSException
	 */
	void publishMessage(Message messageToSend) throws JMSException{
		// Messages published before setupTopic() are silently dropped.
		if (topicPublisher != null) {
			topicPublisher.publish(messageToSend);
		}
	}

	/**
	 * Публикует сообщение
	 * @param message Serializable
	 * @throws JMSException
	 */
	public void publishMessage(Serializable message) throws JMSException {
		publishMessage(getObjectMessage(message));
	}

	/**
	 * Возвращает Message для сериализуемого сообщения
	 * @param message сообщения в формате Serializable
	 * @return Message сообщение в формате Message
	 * @throws JMSException
	 */
	private Message getObjectMessage(Serializable message)
	throws JMSException{
		Message messageToSend = topicSession.createObjectMessage(message);
		// Stamps the sender's user DBID as a string property. The subscriber selector in
		// setupTopic filters on it.
		messageToSend.setStringProperty(
				"EditSession", Integer.toString(Session.getSession().getCurrentUser().getDBID())
		);
		return messageToSend;
	}

	/**
	 * Возвращает TopicSession
	 * @return TopicSession
	 * @throws NamingException
	 * @throws JMSException
	 */
	private TopicSession getTopicSession() throws NamingException, JMSException {
		TopicConnectionFactory factory =
			(TopicConnectionFactory) jndiContext.lookup(JNDI_NAME_CONNECTION_FACTORY);
		TopicSession result = null;
		if (factory != null) {
			topicConnection = factory.createTopicConnection();
			if (topicConnection != null) {
				// Non-transacted, and each received message is acknowledged automatically.
				result = topicConnection.createTopicSession(false,
					javax.jms.Session.AUTO_ACKNOWLEDGE);
			}
		}
		return result;
	}

	/**
	 * Закрывает соединение
	 * @throws JMSException
	 */
    public void stop() throws JMSException {
        if (topicConnection != null) {
            // Stops delivery first, then close() releases the session, publisher and subscriber
            // created from this connection.
            topicConnection.stop();
            topicConnection.close();
        }
    }

	/**
	 * Подготавливает данные для отсылки и получения сообщений от топика
	 * @param userDBID int
	 * @throws JMSException
	 */
	public void setupTopic(int userDBID)
			throws JMSException {
		ConfigProp prop = ConfigProp.getDefaultConfig();
		String topicName = prop.getProperty(MESSAGE_GROUP_TAG, MESSAGE_GROUP_DEF_VAL);
    	Topic topic = topicSession.createTopic(topicName);
        topicPublisher = topicSession.createPublisher(topic);

        // Skips messages stamped with this user's id, so a workstation does not get its own
        // publications back. For example, userDBID 42 gives "EditSession <> '42'". A quoted
        // literal is needed because the property is a string.
        String selector = new StringBuffer("EditSession <> '")
          .append(userDBID).append('\'')
          .toString();
        // Non-durable: messages published while this subscriber is closed are not kept for it.
        topicSubscriber = topicSession.createSubscriber(topic, selector, false);
	}
}
