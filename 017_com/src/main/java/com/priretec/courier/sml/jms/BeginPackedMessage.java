package com.priretec.courier.sml.jms;

import java.io.Serializable;

/**
 * BeginPackedMessage marks the start of a packed sequence of messages.
 */
public class BeginPackedMessage implements Serializable
{
}
