/*
 * Wraps JavaMail for one access context and transport network: it sends over SMTP and reads the
 * POP3 INBOX. The SMTP session is built once and cached until disconnect. The inbox is opened at
 * most once per instance and shared by every read, search and delete method. Correspondents are
 * resolved through network addresses held by the application's network manager; the address-to-Org
 * map is built once and then reused. As a transport listener, the class collects the names of
 * received files for each sender Org, and sendResponseMessages mails each sender a "Delivered"
 * message listing them. It should therefore run after receiving, while disconnect closes the inbox
 * and expunges flagged messages.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.ITransportListener;
import com.sun.mail.pop3.POP3Message;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.AndTerm;
import javax.mail.search.FromTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import ru.priretec.clf.Log;

public class JavaMailHelper  implements ITransportListener
{

	/**
	 * Converts the settings' second values to the millisecond strings JavaMail expects.
	 */
	private static final int MILLIS = 1000;
	private JavaMailAccessContext accessContext;
	private Session session;
	private Folder mailFolder;
	/**
	 * Built on first use and never rebuilt, so network addresses added later are not seen by this
	 * instance.
	 */
	private Map<String, Org> addressMap;
    /**
     * Accumulates semicolon-separated file names for each sender Org, filled by fileReceived and
     * read by sendResponseMessages.
     */
    private Map<Org, StringBuffer> receivedFileNames = new HashMap<>();
	/**
	 * Stays null unless the three-argument constructor is used; choosePassword then falls back to
	 * the context password.
	 */
	private String password;
    /**
     * Set before the first attempt to open the inbox. After a failed attempt mailFolder stays
     * null, and later calls neither retry nor throw; the callers treat a null folder as an empty
     * mailbox.
     */
    private boolean initFolder;

    private TransportNetwork transportNetwork;

    public JavaMailHelper(JavaMailAccessContext accessContext, TransportNetwork transportNetwork)
	{
		super();
		this.accessContext = accessContext;
        this.transportNetwork = transportNetwork;
        // Runs during construction, so merely creating a helper with an SSL strategy changes
        // JVM-wide security settings.
        setSystemSSLProperties();
	}

    /**
	 * Конструктор с явно заданным паролем. Если пароль пуст,
	 * используется пароль из контекста доступа
	 *
	 * @param accessContext
	 * @param transportNetwork
	 * @param password
	 */
	public JavaMailHelper(JavaMailAccessContext accessContext, TransportNetwork transportNetwork, String password) throws Exception
	{
        this(accessContext, transportNetwork);
		this.password = password;
	}

    /**
	 * Метод возвращает SMTP-сессию
	 *
	 * @return
	 * @throws MessagingException
	 */
	protected Session getSMTPMailSession() throws MessagingException
	{
		// The cached session is reused for every message and transport until disconnect clears it.
		if (session == null)
		{
            // The strategy supplies both the base properties and the property names, so the same
            // code serves plain and SSL connections.
            TransportStrategy transportStrategy = accessContext.getStrategyName().getSMTPTransportStrategy();
            Properties customProperties = transportStrategy.generateProperties();

            customProperties.put(transportStrategy.propertyNameHost(), accessContext.getServerAddressSMTP());
            customProperties.put(transportStrategy.propertyNamePort(), String.valueOf(accessContext.getSmtpPort()));
            customProperties.put(transportStrategy.propertyNameConnectionTimeout(), Integer.toString(accessContext.getConnectionTimeout() * MILLIS));
            customProperties.put(transportStrategy.propertyNameTimeout(), Integer.toString(accessContext.getTimeout() * MILLIS));

            // This must run before Session.getInstance, because it may add the authentication flag
            // to customProperties.
            PasswordAuthenticator authenticator = getAuthentificator(customProperties, transportStrategy);
            session = Session.getInstance(customProperties, authenticator);
		}
		return session;
	}

	/**
	 * Метод возвращает POP3-сессию
	 *
	 * @return
	 * @throws MessagingException
	 */
	protected Session getPOP3MailSession() throws MessagingException
	{
        // Unlike the SMTP session, a new POP3 session is built on every call; it is only called
        // from openMailFolder.
        Properties customProperties = getPOP3CustomProperties();
        TransportStrategy transportStrategy = accessContext.getStrategyName().getPOPTransportStrategy();
        PasswordAuthenticator authenticator = getAuthentificator(customProperties, transportStrategy);
        Session result = Session.getInstance(customProperties, authenticator);
        return result;
    }

    protected void setSystemSSLProperties() {
        // When the strategy uses SSL, a security provider is registered and a global key manager
        // algorithm property is set. Both affect every SSL user in the JVM, not just this helper.
        if( (accessContext.getStrategyName()).isSsl()) {
            Security.addProvider(new PriretecSMTPPOPSettingsProvider());
            Security.setProperty("ssl.KeyManagerFactory.algorithm", "PriretecDummy");
        }
    }
    
    /**
     * With no user name, this returns a null authenticator, adds no authentication property and
     * never consults the password. Otherwise choosePassword may throw MessagingException before
     * any session exists.
     */
    private PasswordAuthenticator getAuthentificator(Properties props, TransportStrategy transportStrategy) throws MessagingException {
        PasswordAuthenticator result = null;
        String userName = accessContext.getUserName();
        if (userName != null) {
            props.put(transportStrategy.propertyNameAuthenticate(), Boolean.TRUE.toString());
            String passwordToUse = choosePassword();
            result = new PasswordAuthenticator(userName, passwordToUse);
        }
        return result;
    }

    protected Properties getPOP3CustomProperties() {
        TransportStrategy transportStrategy = accessContext.getStrategyName().getPOPTransportStrategy();
        Properties customProperties = transportStrategy.generateProperties();
        
        customProperties.put(transportStrategy.propertyNameHost(), accessContext.getServerAddressPOP3());
        customProperties.put(transportStrategy.propertyNamePort(), String.valueOf(accessContext.getPopPort()));
        customProperties.put(transportStrategy.propertyNameConnectionTimeout(), Integer.toString(accessContext.getConnectionTimeout() * MILLIS));
        customProperties.put(transportStrategy.propertyNameTimeout(), Integer.toString(accessContext.getTimeout() * MILLIS));

        return customProperties;
    }
    
    protected String choosePassword() throws MessagingException
	{
		// An explicit non-empty password wins; otherwise the context password is used. For
		// example, an explicit "" with a context password "abc" gives "abc". If both are empty, a
		// MessagingException with a localized message is thrown.
		String passwordToUse = password;
		if (passwordToUse == null || passwordToUse.isEmpty())
		{
			passwordToUse = accessContext.getPassword();
		}

		if (passwordToUse.length() == 0)
			throw new MessagingException(Messages.getString("JavaMailAccessContext.PasswordEmptyErrMsg"));
		return passwordToUse;
	}

	/**
	 * Метод возвращает папку почтового ящика клиента
	 *
	 * @return
	 * @throws MessagingException
	 */
	protected Folder openMailFolder() throws MessagingException
	{
		// Both conditions are checked, so the open is attempted once per instance whether it
		// succeeds or fails.
		if ((mailFolder == null) && !initFolder)
		{
			initFolder = true;
			try
			{
                Session pop3Session = getPOP3MailSession();
                Store store = pop3Session.getStore();
				// connect() with no arguments takes the host and port from the session properties
				// and the credentials from the session's authenticator.
				store.connect();
				try
				{
					mailFolder = store.getFolder("INBOX");
					mailFolder.open(Folder.READ_WRITE);
				}
				catch (MessagingException openEx)
				{
					// If the inbox cannot be opened, the already connected store is closed so the
					// connection is not left open. Any error from that close is swallowed, so the
					// original open failure is the one rethrown.
					try
					{
						store.close();
					}
					catch (MessagingException ignored)
					{
					}
					throw openEx;
				}
			}
			catch (MessagingException msgEx) {
                // Every connect or open failure is rewrapped with the POP3 host and port.
                throw new RusMailException(msgEx, accessContext.getServerAddressPOP3(),
                        accessContext.getPopPort());
            }
        }
		return mailFolder;
	}

	/**
	 * Метод возвращает объект Transport для отсылки сообщений
	 *
	 * @return
	 * @throws Exception
	 */
	Transport getTransport() throws Exception
	{
		// Returns a transport that is not yet connected; sendResponseMessages connects it.
		return getSMTPMailSession().getTransport();
	}

	/**
	 * Метод возвращает объект Message для формирования и отсылки сообщений
	 *
	 * @param corr корреспондент
	 * @param subject тема
	 * @return
	 * @throws Exception
	 */
	Message getMessageObject(Org corr, String subject) throws Exception
	{
		// The sender is the context address, and the recipients are every network address of corr
		// in this transport network. That list may be empty when corr has none.
		Message msg = new MimeMessage(getSMTPMailSession());
		msg.setFrom(new InternetAddress(accessContext.getAddress()));
        InternetAddress[] address = getInternetAddresses(corr);

        msg.setRecipients(Message.RecipientType.TO, address);
		msg.setSubject(subject);
		msg.setSentDate(new Date());
		return msg;
	}

    private InternetAddress[] getInternetAddresses(Org corr) throws Exception {
        List<NetworkAddress> networkAddress = com.priretec.courier.app.Session.getCoreManager().
                getNetworkManager().getListByOrgAndTransportNetwork(corr, transportNetwork);
        List<InternetAddress> internetAddrs = new ArrayList<>();
        for (NetworkAddress networkAddres : networkAddress) {
            // Each stored address string is parsed here, so a malformed entry raises
            // AddressException for the whole call.
            internetAddrs.add(new InternetAddress(networkAddres.getAddress()));
        }
        InternetAddress[] address = new InternetAddress[internetAddrs.size()];
        internetAddrs.toArray(address);
        return address;
    }

    /**
	 * Метод возвращает Map с адресами корреспондентов
	 *
	 * @return
	 * @throws Exception
	 */
	protected Map<String, Org> getAddressMap() throws Exception
	{
		if (addressMap == null)
		{
			addressMap = new HashMap<>();
            // The keys are the raw address strings. If two entries share an address, the later
            // one's Org overwrites the earlier.
            List<NetworkAddress> addrs = com.priretec.courier.app.Session.getCoreManager().getNetworkManager().getListByTransportNetwork(transportNetwork);
			for (NetworkAddress address : addrs)
			{
				addressMap.put(address.getAddress(), address.getOrg());
			}
		}
		return addressMap;
	}

	/**
	 * Метод возвращает кол-во новых сообщений в почтовом ящике
	 *
	 * @return кол-во новых сообщений
	 * @throws MessagingException
	 */
	protected int getMessageCount() throws MessagingException
	{
		int result = 0;
		try
		{
			Folder folder = openMailFolder();
			if (folder != null)
				result = folder.getMessageCount();
			return result;
		}
		catch (Exception ex)
		{
			// The read methods below all rewrap any failure, including the RusMailException from
			// openMailFolder, as a plain MessagingException that keeps only the message text.
			throw new MessagingException(ex.getMessage());
		}
	}

	/**
	 * Метод возвращает указанное сообщение из почтового ящика
	 *
	 * @param i индекс сообщения
	 * @return сообщение
	 * @throws MessagingException
	 */
	protected Message getMessage(int i) throws MessagingException
	{
		Message result = null;
		try
		{
			Folder folder = openMailFolder();
			if (folder != null)
				result = folder.getMessage(i);
			return result;
		}
		catch (Exception ex)
		{
			throw new MessagingException(ex.getMessage());
		}
	}

	/**
	 * Метод возвращает сообщения указанного корреспондента
	 * с темой обмена файлами
	 *
	 * @param correspondent корреспондент
	 * @return массив сообщений
	 * @throws Exception
	 */
	protected Message[] getMessages(Org correspondent) throws Exception
	{
		// Only messages whose subject contains this text are treated as file-exchange mail, so it
		// must match what the sending side uses.
		SubjectTerm subjectTerm = new SubjectTerm("Priretec Courier JE SMTP/POP3 file exchange");
		return getMessages(correspondent, subjectTerm);
	}

	/**
	 * Метод возвращает все сообщения из почтового ящика
	 * с темой обмена файлами
	 *
	 * @return массив сообщений
	 * @throws MessagingException
	 */
	protected Message[] getMessages() throws MessagingException
	{
		SubjectTerm subjectTerm = new SubjectTerm("Priretec Courier JE SMTP/POP3 file exchange");
		// The result stays empty when the inbox could not be opened.
		Message[] result = new Message[] {};
        try {
            Folder folder = openMailFolder();
            if (folder != null) {
                result = folder.search(subjectTerm);
            }
		} catch (Exception ex) {
            throw new MessagingException(ex.getMessage());
        }
		return result;
	}

	/**
	 * Метод возвращает все сообщения
	 *
	 * @return массив всех сообщений
	 * @throws MessagingException
	 */
	protected Message[] getAllMessages() throws MessagingException
	{
		Message[] result = new Message[] {};
		try
		{
			Folder folder = openMailFolder();
			if (folder != null)
                result = folder.getMessages();
			return result;
		}
		catch (Exception ex)
		{
			throw new MessagingException(ex.getMessage());
		}
	}

	/**
	 * Метод возвращает указанные сообщения из почтового ящика
	 *
     * @param correspondent корреспондент
	 * @return массив сообщений
	 * @throws MessagingException
	 */
	protected Message[] getAllMessages(Org correspondent) throws Exception
	{
		Message[] result = new Message[] {};
		try
		{
			Folder folder = openMailFolder();
			if (folder != null)
			{
                // One FromTerm per address of the correspondent. With no addresses the OrTerm has
                // no terms and matches nothing, so the result is empty.
                SearchTerm[] terms = getInternetAddressTerms(correspondent);
                OrTerm orFromTerm = new OrTerm(terms);
				result = folder.search(orFromTerm);
			}
			return result;
		}
		catch (Exception ex)
		{
			throw new MessagingException(ex.getMessage());
		}
	}

	/**
	 * Метод возвращает все сообщения указанные сообщения из почтового ящика
	 * с указанной темой
	 *
     * @param correspondent корреспондент
	 * @param subjectTerm - тема сообщения
	 * @return массив сообщений
	 * @throws MessagingException
	 */
	protected Message[] getMessages(Org correspondent, SubjectTerm subjectTerm) throws Exception
	{
		Message[] result = new Message[] {};
		try
		{
			Folder folder = openMailFolder();
			if (folder != null)
			{
                SearchTerm[] terms = getInternetAddressTerms(correspondent);
                OrTerm orFromTerm = new OrTerm(terms);
				// Both the sender and the subject must match.
				AndTerm andTerm = new AndTerm(orFromTerm, subjectTerm);
				result = folder.search(andTerm);
			}
			return result;
		}
		catch (Exception ex)
		{
			throw new MessagingException(ex.getMessage());
		}
	}

    /**
     * Builds one FromTerm per address from getInternetAddresses, in the same order.
     */
    SearchTerm[] getInternetAddressTerms(Org correspondent) throws Exception {
        InternetAddress[] internetAddresses = getInternetAddresses(correspondent);
        List<FromTerm> result = new ArrayList<>();
        for (int i = 0; i < internetAddresses.length; i++)
        {
            InternetAddress internetAddress = internetAddresses[i];
            FromTerm fromTerm = new FromTerm(internetAddress);
            result.add(fromTerm);
        }
        SearchTerm[] searchTerms = new SearchTerm[result.size()];
        result.toArray(searchTerms);
        return searchTerms;
    }

    /**
	 * Метод устанавливает признак удаления сообщения
	 *
	 * @param message - сообщение
	 * @throws MessagingException
	 */
	void setDeleteFlag(Message message) throws MessagingException
	{
		try
		{
			Folder folder = openMailFolder();
			if (folder != null)
			{
				Message[] messageToDelete = new Message[] { message };
				Flags flags = new Flags(Flags.Flag.DELETED);
				// On POP3 the deletion only takes effect when disconnect closes the folder with
				// expunge.
				folder.setFlags(messageToDelete, flags, true);
			}
			// For POP3 messages, the cached data held by the message, including its headers, is
			// also discarded.
			if (message instanceof POP3Message)
			{
				((POP3Message)message).invalidate(true);
			}
		}
		catch (Exception ex)
		{
			throw new MessagingException(ex.getMessage());
		}
	}

	/**
	 * The store is closed only when the folder is still open. mailFolder and initFolder keep their
	 * values, so this instance will not reopen the inbox afterwards; only the SMTP session is
	 * rebuilt on the next send.
	 */
	void disconnect() throws Exception
	{
		// Закрытие соединения
		if (mailFolder != null)
		{
			if (mailFolder.isOpen())
			{
				// Удаление сообщений из ящика в соответствии
				// с флагами удаления
				mailFolder.close(true);
				// The close must come after mailFolder.close, because the store is reached through
				// the folder.
				mailFolder.getStore().close();
			}
		}
		session = null;
	}

	/**
	 * Метод возвращает ссылку на объект Org, определяющую
	 * корреспондента по адресу (Sender) сообщения
	 *
	 * @param msg - сообщение
	 * @return ссылка на объект Org
	 * @throws Exception
	 */
	protected Org getOrgByAddress(Message msg) throws Exception
	{
		// The first From address that maps to a known Org wins; null is returned when From is
		// absent or no address is known. Each From entry is cast to InternetAddress.
		Address[] adrr = msg.getFrom();
		InternetAddress address;
		boolean valid = false;
		Org result = null;
		if (adrr != null)
		{
			for (int j=0;j<adrr.length && !valid;j++)
			{
				address = (InternetAddress)adrr[j];
				result = getAddressMap().get(address.getAddress());
				valid = result != null;
			}
		}
		return result;
	}

    public void fileReceived(File file,Org from,LocalOrg to) throws Exception
    {
        // Names from the same Org are joined with ';'. For example, receiving a.xml and then b.xml
        // from one Org gives "a.xml;b.xml".
        StringBuffer stringBuffer = receivedFileNames.get(from);
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer(file.getName());
            receivedFileNames.put(from, stringBuffer);
        } else {
            stringBuffer.append(';').append(file.getName());
        }
    }

    public void fileNotReceived(File file,Org from,LocalOrg to, String errorDesc) throws Exception
    {
        // Only logs a warning; this helper records nothing for files that were not received.
        Log.getLogger("com.priretec.courier.si.transport.smtp.JavaMailHelper").warning(file + " от " + from
                + " к " + to + " не отправлен по причине: " + errorDesc);
    }

	public void fileSended(File file,LocalOrg from, Org to) throws Exception
	{
        Log.getLogger("com.priretec.courier.si.transport.smtp.JavaMailHelper").info(file + " от " + from
                + " к " + to + " отправлен");
    }

	public void fileDelivered(File file,LocalOrg from, Org to) throws Exception
	{
        Log.getLogger("com.priretec.courier.si.transport.smtp.JavaMailHelper").info(file + " от " + from
                + " к " + to + " доставлен");
	}

    void sendResponseMessages() throws Exception {
        // With nothing received this is a no-op, and no SMTP connection is made.
        if (!receivedFileNames.isEmpty()) {
            Transport transport = getTransport();
            if (!transport.isConnected()) {
                transport.connect();
            }
            try {
                for (Org externalOrg: receivedFileNames.keySet()) {
                    // One message per sender Org, with the subject "Delivered" and a body listing
                    // that Org's received file names.
                    Message msg = getMessageObject(externalOrg, "Delivered");
                    StringBuffer stringBuffer = receivedFileNames.get(externalOrg);
                    msg.setText(stringBuffer.toString());
                    
                    try {
                        transport.sendMessage(msg, msg.getAllRecipients());
                    }
                    catch (MessagingException msgEx) {
                        // The first send failure stops the loop, so the remaining Orgs get no
                        // response. The map is not cleared here.
                        throw new RusMailException(msgEx, accessContext.getServerAddressSMTP(),
                                accessContext.getSmtpPort());
                    }
                }
            }
            finally {
                // The transport is closed even when sending fails.
                transport.close();
            }
        }
    }
}
