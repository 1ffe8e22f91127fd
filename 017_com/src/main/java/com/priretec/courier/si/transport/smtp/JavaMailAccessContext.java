/*
 * Connection settings for sending by SMTP and receiving by POP3 with JavaMail, plus the shared
 * constants for property keys, message subjects and defaults. setDefaults fills in the hosts, the
 * credentials, the ports and the timeouts. The port and timeout getters also treat 0 as unset and
 * return the defaults. getStrategyName maps null to NO_SSL, so unset values always read back as
 * usable ones. formatURLName combines the store protocol of the chosen strategy with the POP3
 * host, port and credentials into a JavaMail URLName.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.si.transport.DUNAccessContext;

import javax.mail.URLName;

public class JavaMailAccessContext extends DUNAccessContext
{
    /**
     * A fixed ID keeps serialized settings readable as long as the fields stay compatible.
     */
    static final long serialVersionUID = -158429438948620645L;
    static public final String EXCHANGESUBJECT = "Priretec Courier JE SMTP/POP3 file exchange";
    static public final String DELIVEREDSUBJECT = "Delivered";
    static public final String IN_FOLDER_NAME = "INBOX";  
    static public final String SMTP_HOST_PROPERTY = "mail.smtp.host";
    static public final String SMTP_PORT_PROPERTY = "mail.smtp.port";
    static public final String SMTP_CONNECTION_TIMEOUT_PROPERTY = "mail.smtp.connectiontimeout";
    static public final String SMTP_TIMEOUT_PROPERTY = "mail.smtp.timeout";
    static public final String POP_CONNECTION_TIMEOUT_PROPERTY = "mail.pop3.connectiontimeout";
    static public final String POP_TIMEOUT_PROPERTY = "mail.pop3.timeout";
    static public final String POP_PORT_PROPERTY = "mail.pop3.port";  
    static public final String MAIL_SMTP_AUTH = "mail.smtp.auth";
    static public final String URL_PATTERN = "pop3://{0}:{1}@{2}:{3}/" + IN_FOLDER_NAME;
    static public final String FILE_CONTENT_ID = "<FileContent>";

    static public final int DEFAULT_SMTP_PORT = 25;
    static public final int DEFAULT_POP_PORT = 110;
    
    /**
     * The getters return these when the stored value is 0.
     */
    static public final int DEFAULT_TIMEOUT = 60;     // in sec
    static public final int DEFAULT_CONNECTION_TIMEOUT = 30;   // in sec
    
    private String serverAddressSMTP;
    private String serverAddressPOP3;
    private String address;
    private String password;
    private String userName;
    private boolean smtpAuthentication;
    /**
     * setStrategyName can still store null; getStrategyName turns that back into NO_SSL.
     */
    private TransportStrategyNames strategyName = TransportStrategyNames.NO_SSL;
    private boolean receiveByCorrespondent;
    private int smtpPort;
    private int popPort;
    private int timeout;
    private int connectionTimeout;

    public String toString() {
        return new StringBuffer( serverAddressSMTP)
                            .append( "://")
                            .append( address).toString();
    }
    
    /**
     * smtpAuthentication, receiveByCorrespondent and strategyName are left as they are.
     */
    public void setDefaults() {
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

    public String getServerAddressSMTP() {
        return serverAddressSMTP;
    }

    public void setServerAddressSMTP(String serverAddress) {
        this.serverAddressSMTP = serverAddress;
    }

    public String getServerAddressPOP3() {
        return serverAddressPOP3;
    }

    public void setServerAddressPOP3(String serverAddress) {
        this.serverAddressPOP3 = serverAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isReceiveByCorrespondent()
    {
        return receiveByCorrespondent;
    }

    public void setReceiveByCorrespondent( boolean newValue)
    {
        this.receiveByCorrespondent = newValue;
    }

    public int getTimeout()
    {
        // A value of 0 means unset: after setTimeout(0) this returns 60. Negative values pass
        // through unchanged.
        return timeout != 0 ? timeout : DEFAULT_TIMEOUT;
    }
        
    public void setTimeout( int timeout)
    {
        this.timeout = timeout;
    }
    
    public int getConnectionTimeout()
    {
        return connectionTimeout != 0 ? connectionTimeout : DEFAULT_CONNECTION_TIMEOUT;
    }
        
    public void setConnectionTimeout( int connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSmtpPort() {
        // For example, after setSmtpPort(0) this returns 25.
        return smtpPort != 0 ? smtpPort : DEFAULT_SMTP_PORT;
    }
    
    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }
    
    public int getPopPort() {
        return popPort != 0 ? popPort : DEFAULT_POP_PORT;
    }
    
    public void setPopPort(int popPort) {
        this.popPort = popPort;
    }

    public boolean isSmtpAuthentication() {
        return smtpAuthentication;
    }

    public void setSmtpAuthentication(boolean smtpAuthentication) {
        this.smtpAuthentication = smtpAuthentication;
    }

    public TransportStrategyNames getStrategyName() {
        return strategyName == null ? TransportStrategyNames.NO_SSL : strategyName;
    }

    public void setStrategyName(TransportStrategyNames strategyName) {
        this.strategyName = strategyName;
    }

    URLName formatURLName() {
        // The protocol comes from the "mail.store.protocol" property that the POP strategy
        // generates. The file argument is null, so no folder is named. The getters are used so
        // that a port of 0 becomes 110.
        return  new URLName( getStrategyName().getPOPTransportStrategy().generateProperties().getProperty("mail.store.protocol"), getServerAddressPOP3(), getPopPort(), null,
                        getUserName(), getPassword());
    }
}
