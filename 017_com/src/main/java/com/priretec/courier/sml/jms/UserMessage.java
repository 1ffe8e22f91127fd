package com.priretec.courier.sml.jms;

import java.io.Serializable;

/**
 * UserMessage is the base interface for messages
 * that a user sends to other users.
 */
public interface UserMessage extends Serializable
{
}
