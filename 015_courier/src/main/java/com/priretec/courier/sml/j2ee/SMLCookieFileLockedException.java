package com.priretec.courier.sml.j2ee;

import com.priretec.courier.app.Session;

/**
 * 
 * Исключение генерится при попытке блокировать "проект". Означает, что "проект" 
 * блокирован др.пользователем.  
 *
 * */
public class SMLCookieFileLockedException extends Exception {

	private static final long serialVersionUID = -1704606380305364574L;

	public SMLCookieFileLockedException() {
		super();
	}

	/**
	 * Возвращает строку с описанием исключения
	 * 
	 * */
	@Override
	public String getMessage() {
		// The name is read when getMessage is called, not when the exception is thrown, so it
		// shows whoever is the session's current user then.
		String userName = Session.getSession().getCurrentUser().getName();
		return Messages.getString("SMLCookieFileLockedException.ERR", userName);  //$NON-NLS-1$
	}

}
