package com.priretec.courier.sml.j2ee.jms;

import java.io.Serializable;

/**
 * Маркер конца пакета сообщений
 * @see BeginPackedMessage
 */
public class EndPackedMessage  implements Serializable{
	/**
	 * No fields: the message type alone marks the end of a pack opened by BeginPackedMessage.
	 */
	private static final long serialVersionUID = 1410627900778251855L;
}
