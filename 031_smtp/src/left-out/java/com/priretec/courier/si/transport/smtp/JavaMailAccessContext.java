package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.si.transport.DUNAccessContext;

/**
 * Connection settings for sending over SMTP and receiving over POP3. Every setter except
 * setStrategyName and setSsl fires a property change carrying the old and new values.
 */
public class JavaMailAccessContext extends DUNAccessContext {

	static final long serialVersionUID = -158429438948620645L;
	
	public static final String EXCHANGESUBJECT = "Priretec Courier JE SMTP/POP3 file exchange";
	public static final String DELIVEREDSUBJECT = "Delivered";
	public static final String IN_FOLDER_NAME = "INBOX";
	public static final String SMTP_MESSAGE_SIZE_EXTENSION = "SIZE";
	public static final String MAIL_SMTP_AUTH = "mail.smtp.auth";
	public static final String MAIL_SMTPS_AUTH = "mail.smtps.auth";
	public static final String MAIL_POP3_AUTH = "mail.pop3.auth";
	public static final String URL_PATTERN = "pop3://{0}:{1}@{2}:{3}/INBOX";
	public static final String FILE_CONTENT_ID = "<FileContent>";
	public static final String TRANSPORT_PROTOCOL_KEY = "mail.transport.protocol";
	public static final String TRANSPORT_PROTOCOL_SMTP_VALUE = "smtp";
	public static final String TRANSPORT_PROTOCOL_SMTPS_VALUE = "smtps";
	public static final String STORE_PROTOCOL_KEY = "mail.store.protocol";
	public static final String STORE_PROTOCOL_POP3_VALUE = "pop3";
	public static final String STORE_PROTOCOL_POP3S_VALUE = "pop3s";
	public static final int DEFAULT_SMTP_PORT = 25;
	public static final int DEFAULT_POP_PORT = 110;
	public static final int DEFAULT_TIMEOUT = 60;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 30;
	
	private String serverAddressSMTP;
	private String serverAddressPOP3;
	private String address;            
	private String password;            	
	private String userName;
	private boolean smtpAuthentication;
	private TransportStrategyNames strategyName = TransportStrategyNames.NO_SSL;
	
	private boolean receiveByCorrespondent;
	private int smtpPort;
	private int popPort;
	private int timeout;
	private int connectionTimeout;
	
	@Override
	public String toString() {		
		return new StringBuffer(getServerAddressSMTP()).append("://").append(getAddress()).toString();
	}

	public void setDefaults() {
		// Parent defaults are applied first, then these fields are overwritten. They are assigned
		// directly, so no property change events fire. smtpAuthentication, receiveByCorrespondent
		// and strategyName keep their current values.
		super.setDefaults();
		serverAddressSMTP = "mail";
		serverAddressPOP3 = "mail";
		address = "";
		password = "";
		userName = "";
		smtpPort = DEFAULT_SMTP_PORT;
		popPort = DEFAULT_POP_PORT;
		timeout = DEFAULT_TIMEOUT;
		connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	}
	/**
	 * @return the serverAddressSMTP
	 */
	public String getServerAddressSMTP() {
		// The value is stored as given and trimmed only on read, so change events carry untrimmed
		// strings.
		return serverAddressSMTP != null ? serverAddressSMTP.trim() : serverAddressSMTP;
	}
	/**
	 * @param serverAddressSMTP the serverAddressSMTP to set
	 */
	public void setServerAddressSMTP(String serverAddressSMTP) {
		String oldValue = this.serverAddressSMTP;
		this.serverAddressSMTP = serverAddressSMTP;
		firePropertyChange("serverAddressSMTP", oldValue, this.serverAddressSMTP );
	}
	/**
	 * @return the serverAddressPOP3
	 */
	public String getServerAddressPOP3() {
		return serverAddressPOP3 != null ? serverAddressPOP3.trim() : serverAddressPOP3;
	}
	/**
	 * @param serverAddressPOP3 the serverAddressPOP3 to set
	 */
	public void setServerAddressPOP3(String serverAddressPOP3) {
		String oldValue = this.serverAddressPOP3;
		this.serverAddressPOP3 = serverAddressPOP3;
		firePropertyChange("serverAddressPOP3", oldValue, this.serverAddressPOP3 );
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address != null ? address.trim() : address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		String oldValue = this.address;
		this.address = address;
		firePropertyChange("address", oldValue, this.address );
	}
	/**
	 * @return the password
	 */
	public String getPassword() {		
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		String oldValue = this.password;
		this.password = password;
		firePropertyChange("password", oldValue, this.password );
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		// Like the other string getters, this one trims surrounding spaces on read.
		return userName != null ? userName.trim() : userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		String oldValue = this.userName;
		this.userName = userName;
		firePropertyChange("userName", oldValue, this.userName );
	}
	/**
	 * @return the receiveByCorrespondent
	 */
	public boolean isReceiveByCorrespondent() {
		return receiveByCorrespondent;
	}
	/**
	 * @param receiveByCorrespondent the receiveByCorrespondent to set
	 */
	public void setReceiveByCorrespondent(boolean receiveByCorrespondent) {
		boolean oldValue = this.receiveByCorrespondent;
		this.receiveByCorrespondent = receiveByCorrespondent;
		firePropertyChange("receiveByCorrespondent", oldValue, this.receiveByCorrespondent );
	}
	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		// Zero means unset. After setTimeout(0), getTimeout() returns 60, while the field and the
		// change event still hold 0. Negative values pass through unchanged.
		return timeout != 0 ? timeout : DEFAULT_TIMEOUT;
	}
	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(int timeout) {
		int oldValue = this.timeout;
		this.timeout = timeout;
		firePropertyChange("timeout", oldValue, this.timeout );
	}
	/**
	 * @return the connectionTimeout
	 */
	public int getConnectionTimeout() {
		// Zero reads as 30.
		return connectionTimeout != 0 ? connectionTimeout : DEFAULT_CONNECTION_TIMEOUT;
	}
	/**
	 * @param connectionTimeout the connectionTimeout to set
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		int oldValue = this.connectionTimeout;
		this.connectionTimeout = connectionTimeout;
		firePropertyChange("connectionTimeout", oldValue, this.connectionTimeout );
	}
	/**
	 * @return the smtpPort
	 */
	public int getSmtpPort() {
		// Zero reads as 25, and the same rule turns a zero POP3 port into 110.
		return smtpPort != 0 ? smtpPort : DEFAULT_SMTP_PORT;
	}
	/**
	 * @param smtpPort the smtpPort to set
	 */
	public void setSmtpPort(int smtpPort) {
		int oldValue = this.smtpPort;
		this.smtpPort = smtpPort;
		firePropertyChange("smtpPort", oldValue, this.smtpPort );
	}
	/**
	 * @return the popPort
	 */
	public int getPopPort() {
		return popPort != 0 ? popPort : DEFAULT_POP_PORT;
	}
	/**
	 * @param popPort the popPort to set
	 */
	public void setPopPort(int popPort) {
		int oldValue = this.popPort;
		this.popPort = popPort;
		firePropertyChange("popPort", oldValue, this.popPort );
	}

	/**
	 * @return the smtpAuthentication
	 */
	public boolean isSmtpAuthentication() {
		return smtpAuthentication;
	}

	/**
	 * @param smtpAuthentication the smtpAuthentication to set
	 */
	public void setSmtpAuthentication(boolean smtpAuthentication) {
		boolean oldValue =  this.smtpAuthentication;
		this.smtpAuthentication = smtpAuthentication;
		firePropertyChange("smtpAuthentication", oldValue, this.smtpAuthentication );
	}

	/**
	 * @return the strategyName
	 */
	public TransportStrategyNames getStrategyName() {
		// A null passed to setStrategyName reads as NO_SSL, so this getter never returns null.
		return strategyName == null ? TransportStrategyNames.NO_SSL : strategyName;
	}

	/**
	 * @param strategyName the strategyName to set
	 */
	public void setStrategyName(TransportStrategyNames strategyName) {
		
		// No property change fires here or in setSsl, so listeners are not told when the transport
		// strategy changes.
		this.strategyName = strategyName;
	}
	
	/**
	 * @return whether the SSL strategy is selected
	 */
	public boolean isSsl() {
		// True only for SSL. Every other strategy counts as non-SSL.
		return getStrategyName().equals(TransportStrategyNames.SSL);
	}

	/**
	 * @param ssl selects the SSL strategy when true, otherwise the non-SSL one
	 */
	public void setSsl(boolean ssl) {
		this.strategyName = ssl ? TransportStrategyNames.SSL : TransportStrategyNames.NO_SSL;
	}
}
