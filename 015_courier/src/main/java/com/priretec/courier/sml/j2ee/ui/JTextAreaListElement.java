/*
 * Holds one chat message for the history list: its creation time, text, direction and either the
 * sender name or the recipients. Callers create instances through the two static factories.
 * toString renders an element through the Messages bundle, and both the list renderer and the
 * history saver use that as its visible text.
 */
package com.priretec.courier.sml.j2ee.ui;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Описание элемента списка
 * @see ShowTextMessageFrame
 */
final class JTextAreaListElement {

	/**
	 * время события
	 */
	private final Date time = new Date();

	/**
	 * Метка - входящее это сообщение или исходящее
	 */
	private volatile boolean income = false;

	/**
	 * Текст сообщения
	 */
	private String text = "";

	/**
	 * Кому посылалось (если отсылалось, конечно)
	 */
	private Collection<User> toUsers = new ArrayList<User>();

	/**
	 * От кого пришло
	 */
	private String fromUser = getDefaultSender();

	/**
	 * @return - метка - входящее это сообщение или исходящее
	 */
	public synchronized boolean isIncome() {
		return income;
	}

	/**
	 * toString
	 */
	@Override
	public String toString() {
		// Direction alone picks the format: incoming uses the Income key with time, sender and
		// text; outgoing uses the OutcomeTitle key with time, the recipient collection and text.
		return income ? getFormatedIncomeMsg() : getFormatedOutcomeMsg();
	}

	public static synchronized JTextAreaListElement createIncomeElement(String _text,
	                                                                    String _fromUser) {
		return new JTextAreaListElement(_text, _fromUser);
	}

	public static synchronized JTextAreaListElement createOutcomeElement(String _text,
	                                                                     Collection<User> _toUsers) {
		return new JTextAreaListElement(_text, _toUsers);
	}

	private JTextAreaListElement(String _text,
	                             String _fromUser) {
		text = _text;
		// Marks the element as incoming, which makes JTextAreaBoxCellRenderer draw it in bold on
		// gray backgrounds.
		income = true;
		fromUser = _fromUser;
	}

	private JTextAreaListElement(String _text,
	                             Collection<User> _toUsers) {
		// fromUser keeps the current session user from its field initializer, which runs for every
		// instance before this body, so the session must already have a current user.
		income = false;
		text = _text;
		toUsers = _toUsers;
	}

	private JTextAreaListElement() {
		super();
	}

	private synchronized String getFormatedIncomeMsg() {
		return Messages.getString("JTextAreaListElement.Income", time, fromUser, text);
	}

	/**
	 * Форматированный текст исходящего сообщения
	 * @return String
	 */
	private synchronized String getFormatedOutcomeMsg() {
		return Messages.getString("JTextAreaListElement.OutcomeTitle", time, toUsers, text);
	}

	/**
	 * Имя текущего пользователя
	 * @return String
	 */
	private static String getDefaultSender() {
		return Session.getSession().getCurrentUser().toString();
	}
}
