/*
 * A checked exception whose message is built on each getMessage call from a localized template and
 * the current user's name.
 */
package com.priretec.courier.sml;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.User;

public class SMLCookieFileLockedException extends Exception {

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		return Messages.getString("SMLCookieFileLockedException.ERR",
				new String[]{User.getCurrentUser().getName()});
	}
}
