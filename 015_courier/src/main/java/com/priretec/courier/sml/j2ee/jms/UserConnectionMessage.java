package com.priretec.courier.sml.j2ee.jms;

/**
 * Сообщения, описывающие состояние соединения пользователя с сервером
 */
public class UserConnectionMessage implements UserMessage {

    static final long serialVersionUID = -6226316949283551665L;
    /** пользователь зарегистрировался */
    public static final int USER_LOGON = 0;
    /** пользователь отключился */
    public static final int USER_LOGOUT = 1;

    private int type;
    private int senderId;

    /**
     * Конструктор
     * @param _type тип
     * @param _senderId идентификатор отправителя
     */
    public UserConnectionMessage(int _type, int _senderId){
       	// Only USER_LOGON (0) and USER_LOGOUT (1) are expected, but the value is not checked.
       	type=_type;
        senderId=_senderId;
    }

	/** @return int тип*/
	public int getType() {
		return type;
	}
	/** @return int идентификатор отправителя*/
	public int getSenderId() {
		return senderId;
	}

	/**
	 * создать LOGON
	 * @param _senderId int
	 * @return UserConnectionMessage
	 */
	public static UserConnectionMessage createLOGON(int _senderId){
	  return new UserConnectionMessage(UserConnectionMessage.USER_LOGON, _senderId);
	}
	/**
	 * создать LOGOUT
	 * @param _senderId int
	 * @return UserConnectionMessage
	 */
	public static UserConnectionMessage createLOGOUT(int _senderId){
	  return new UserConnectionMessage(UserConnectionMessage.USER_LOGOUT, _senderId);
	}
	/**
	 * Информация об объекте
	 * @return String
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer(super.toString());
		// Any other type adds nothing to the base Object text.
		switch (type){
			case UserConnectionMessage.USER_LOGON:
				sb.append(" : { USER_LOGON }");
			break;
			case UserConnectionMessage.USER_LOGOUT:
				sb.append(" : { USER_LOGOUT }");
			break;
		}
		return sb.toString();
	}
}
