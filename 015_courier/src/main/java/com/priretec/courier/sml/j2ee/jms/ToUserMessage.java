package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Класс, представляющий собой сообщение, адресуемое одному или нескольким пользователям
 */
public class ToUserMessage implements UserMessage {

    static final long serialVersionUID = -3239333519762975278L;
    private String msg;
    private String usersID;
    private String senderName;

    /**
     * Конструктор
     * @param users пользователи
     * @param _msg строка сообщения
     */
    public ToUserMessage(Collection<User> users, String _msg) {
        // Recipients are encoded as DBIDs each followed by ';'. For example, users 5 and 17 give
        // "5;17;". An empty collection gives "", which matches nobody.
        StringBuffer sb = new StringBuffer();
        Iterator<User> iter = users.iterator();
        synchronized(sb) {
        	while (iter.hasNext()) {
        		sb.append(iter.next().getDBID()).append(';');
        	}
        }
        usersID=sb.toString();
        msg=_msg;
        // The sender name is taken from the session of the workstation that builds the message,
        // not the one that receives it.
        senderName=Session.getSession().getCurrentUser().getName();
    }

	/**
	 * Возвращает true, если user соотвествет сообщению
	 * @param user User
	 * @return true, если user соотвествет сообщению
	 */
	public boolean isMessageForUser(User user) {
        String userDBID = Integer.toString(user.getDBID(), 10);
		StringTokenizer st = new StringTokenizer(usersID, ";");
        while (st.hasMoreTokens()) {
            // Whole tokens are compared, so user 1 does not match "17;".
            if (userDBID.equals(st.nextToken()))
                return true;
        }
		return false;
	}

	/**
	 * Возвращает строку сообщения
	 * @return String
	 */
	public String getMessageText() {
		return msg;
	}

	/**
	 * Возвращает имя пользователя, отправившего сообщение
	 * @return String
	 */
	public String getSenderName() {
		return senderName;
	}
}
