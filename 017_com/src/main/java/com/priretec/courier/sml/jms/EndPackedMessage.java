package com.priretec.courier.sml.jms;

import java.io.Serializable;

/**
 * EndPackedMessage marks the end of a packed sequence of messages.
 */
public class EndPackedMessage implements Serializable
{
}
