/*
 * Holds the mail connection settings for the statistics-compatible transport and adds two
 * directories, mailIn and mailOut, to the settings inherited from JavaMailAccessContext. The
 * no-arg constructor and setDefaults both point these directories at relative MAIL\IN and MAIL\OUT
 * paths. The copying constructor takes only connection settings from another context.
 */
package com.priretec.courier.si.transport.smtp;

import java.io.File;

public class StatJavaMailAccessContext extends JavaMailAccessContext {

	private static final long serialVersionUID = 8718798545718684591L;

	public static final int DEFAULT_STAT_SMTP_PORT = 50025;

	public static final int DEFAULT_STAT_POP_PORT = 50110;
	
	File mailIn;
	
	File mailOut;

	public StatJavaMailAccessContext () {
		super();
		// Relative paths, resolved against the working directory of the process.
		mailIn = new File ("MAIL\\IN");
		mailOut = new File ("MAIL\\OUT");
		// The ports are set after super(), so 25 and 110 replace any ports the parent constructor
		// chose.
		this.setSmtpPort(25);
		this.setPopPort(110);
	}
        
        /**
         * Copies connection, account, retry and phone settings from referense one field at a time;
         * mailIn and mailOut are not taken from it.
         */
        public StatJavaMailAccessContext(JavaMailAccessContext referense) {
            this.setAddress(referense.getAddress());
            this.setConnectionTimeout(referense.getConnectionTimeout());
            this.setDUNPassword(referense.getDUNPassword());
            this.setDUNUserName(referense.getDUNUserName());
            this.setMaxAttempts(referense.getMaxAttempts());
            this.setPassword(referense.getPassword());
            this.setPauseBetweenAttempts(referense.getPauseBetweenAttempts());
            this.setPhoneList(referense.getPhoneList());
            this.setPopPort(referense.getPopPort());
            this.setServerAddressPOP3(referense.getServerAddressPOP3());
            this.setServerAddressSMTP(referense.getServerAddressSMTP());
            this.setSmtpPort(referense.getSmtpPort());
            this.setTimeout(referense.getTimeout());
            this.setUserName(referense.getUserName());      
        }

	@Override
	public void setDefaults() {
		// The parent runs first so its defaults are in place before the directories are reset; the
		// ports stay as the parent sets them, not 25 and 110.
		super.setDefaults();
		mailIn = new File ("MAIL\\IN");
		mailOut = new File ("MAIL\\OUT");
	}
	
	public File getMailIn() {
		return mailIn;
	}

	public void setMailIn(File point) {
		// The old value is captured before assignment so the change event carries both the
		// previous and the new directory.
		Object oldDir = this.mailIn;
		this.mailIn = point;
		this.firePropertyChange("mailIn", oldDir, point);
	}
	
	public File getMailOut() {
		return mailOut;
	}

	public void setMailOut(File point) {
		Object oldDir = this.mailOut;
		this.mailOut = point;
		this.firePropertyChange("mailOut", oldDir, point);
	}

}
