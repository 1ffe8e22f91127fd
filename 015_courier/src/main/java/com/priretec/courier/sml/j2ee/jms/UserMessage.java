package com.priretec.courier.sml.j2ee.jms;

import java.io.Serializable;

/**
 * Сообщение, адресуемое пользователям
 */
public interface UserMessage extends Serializable {
}
