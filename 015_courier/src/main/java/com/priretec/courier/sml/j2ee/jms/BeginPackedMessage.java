/*
 * Carries no data; its type alone marks where a message batch starts.
 */
package com.priretec.courier.sml.j2ee.jms;

import java.io.Serializable;

/**
 * Маркер начала пакета сообщений
 */
public class BeginPackedMessage implements Serializable { 
	private static final long serialVersionUID = 8632977538276040716L;
}
