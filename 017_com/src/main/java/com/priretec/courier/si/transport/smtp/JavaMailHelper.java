/*
 * Wraps a JavaMail session and the POP3 inbox used for file exchange. The three-argument
 * constructor builds session properties from the SMTP and POP transport strategies, adds an
 * authenticator when SMTP authentication is on, and opens INBOX read-write. The transport then
 * uses it to build outgoing messages addressed to all network addresses of a correspondent, to
 * search the inbox by sender and subject, and to flag processed messages deleted. Those messages
 * are expunged when disconnect closes the folder. As a transport listener it collects received
 * file names per sender, and sendResponseMessages later mails each sender one "Delivered" message
 * listing them.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.ITransportListener;
import com.priretec.util.auth.PasswordAuthenticator;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public class JavaMailHelper implements ITransportListener
{
  /**
   * Converts the context's timeouts into the milliseconds JavaMail expects; a timeout of 30
   * becomes "30000".
   */
  private static final int MILLIS = 1000;
  private JavaMailAccessContext accessContext;
  private Session session;
  private Folder mailFolder;
  private TransportNetwork transportNetwork;
  /**
   * Maps each sending Org to a StringBuffer of received file names joined by ';'. fileReceived
   * fills it and sendResponseMessages reads it; neither clears it.
   */
  private Map receivedFileNames = new HashMap();

  /** Only the settings: the mail session and folder are opened by the constructor with the password. */
  public JavaMailHelper(JavaMailAccessContext context, TransportNetwork net)
  {
    accessContext = context;
    transportNetwork = net;
  }

  public JavaMailHelper(JavaMailAccessContext context, TransportNetwork net, String password) throws Exception
  {
    accessContext = context;
    transportNetwork = net;
    if (context.getStrategyName().isSsl())
    {
      Security.addProvider(new PriretecSMTPPOPSettingsProvider());
      Security.setProperty("ssl.KeyManagerFactory.algorithm", "PriretecDummy");
    }
    // The session must exist before openMailFolder runs, because that method gets the store from
    // it.
    session = createMailSession(password);
    try
    {
      mailFolder = openMailFolder();
    }
    catch (MessagingException me)
    {
      // A failure to open the inbox is rethrown as RusMailException naming the POP3 host and port,
      // with the original exception kept as its cause.
      throw (RusMailException)new RusMailException(context.getServerAddressPOP3(), context.getPopPort()).initCause(me);
    }
  }
  
  private Session createMailSession(String password) throws Exception
  {
    Properties customProperties = getCustomProperties();
    PasswordAuthenticator authenticator = getAuthentificator(password, customProperties);
    return Session.getInstance(customProperties, authenticator);
  }

  protected Properties getCustomProperties()
  {
    // System properties act as defaults behind the new table, so every key set below overrides
    // them without changing the JVM-wide properties.
    Properties result = new Properties(System.getProperties());
    TransportStrategy smtp = accessContext.getStrategyName().getSMTPTransportStrategy();
    TransportStrategy pop = accessContext.getStrategyName().getPOPTransportStrategy();
    // Strategy properties go in first, so host, port and timeout values put after them win when
    // names overlap.
    result.putAll(smtp.generateProperties());
    result.putAll(pop.generateProperties());

    result.put(smtp.propertyNameHost(), accessContext.getServerAddressSMTP());
    result.put(smtp.propertyNameConnectionTimeout(), Integer.toString(accessContext.getConnectionTimeout() * MILLIS));
    result.put(smtp.propertyNameTimeout(), Integer.toString(accessContext.getTimeout() * MILLIS));
    result.put(smtp.propertyNamePort(), Integer.toString(accessContext.getSmtpPort()));
    result.put(pop.propertyNamePort(), Integer.toString(accessContext.getPopPort()));
    result.put(pop.propertyNameConnectionTimeout(), Integer.toString(accessContext.getConnectionTimeout() * MILLIS));
    result.put(pop.propertyNameTimeout(), Integer.toString(accessContext.getTimeout() * MILLIS));
    return result;
  }

  private PasswordAuthenticator getAuthentificator(String password, Properties props) throws Exception
  {
    PasswordAuthenticator result = null;
    // Without SMTP authentication this returns null, and the session is created with no
    // authenticator.
    if (accessContext.isSmtpAuthentication())
    {
      // Writing the auth flag into props here takes effect because createMailSession passes this
      // same Properties object to Session.getInstance afterwards.
      props.put(accessContext.getStrategyName().getSMTPTransportStrategy().propertyNameAuthenticate(), "true");
      String userName = accessContext.getUserName();
      String passwordToUse = choosePassword(password);
      result = new PasswordAuthenticator(userName, passwordToUse);
    }
    return result;
  }

  private String choosePassword(String password) throws Exception
  {
      // A password stored in the context wins, and the argument is used only when the stored one
      // is empty. If both are empty, the localized error is thrown and no session is created.
      String passwordToUse = accessContext.getPassword();
      if (passwordToUse.length() == 0)
      {
        passwordToUse = password;
      }
      if (passwordToUse.length() == 0)
      {
        throw new Exception(Messages.getString("JavaMailAccessContext.PasswordEmptyErrMsg"));
      }
    return passwordToUse;
  }

  protected Folder openMailFolder() throws MessagingException
  {
    // The store is chosen by the URL name the context formats.
    Store store = session.getStore(accessContext.formatURLName());
    store.connect();
    try
    {
      Folder folder = store.getFolder("INBOX");
      folder.open(Folder.READ_WRITE);
      return folder;
    }
    catch (MessagingException me)
    {
      // If the inbox cannot be opened, the already connected store is closed. A failure while
      // closing is dropped so that the original exception reaches the caller.
      try
      {
        store.close();
      }
      catch (MessagingException ignored)
      {
      }
      throw me;
    }
  }

  /** SMTP transport of the mail session, for sending messages one by one */
  Transport getTransport() throws MessagingException
  {
    return session.getTransport();
  }

  /** Number of messages in the mail folder */
  protected int getMessageCount() throws MessagingException
  {
    return mailFolder.getMessageCount();
  }

  /** Message of the mail folder by its number, from 1 */
  protected Message getMessage(int i) throws MessagingException
  {
    return mailFolder.getMessage(i);
  }

  /**
   * Builds an unsent MimeMessage from the context's own address to every address the correspondent
   * has on this transport network, dated now; the caller adds the body. An Org with no addresses
   * gets an empty TO list.
   */
  Message getMessageObject(Org corr, String subject) throws Exception
  {
    Message msg = new MimeMessage(session);
    msg.setFrom((new InternetAddress(accessContext.getAddress())));
    InternetAddress[] address = getInternetAddresses(corr);
    msg.setRecipients(Message.RecipientType.TO, address);
    msg.setSubject(subject);
    msg.setSentDate(new java.util.Date());
    return msg;
  }

  private InternetAddress[] getInternetAddresses(Org corr) throws Exception
  {
    List netAddress = NetworkAddress.getListByOrgAndTransportNetwork(corr, transportNetwork);
    List internetAddrs = new ArrayList();
    for (Iterator i = netAddress.iterator(); i.hasNext();)
    {
      NetworkAddress networkAddres = (NetworkAddress)i.next();
      internetAddrs.add(new InternetAddress(networkAddres.getAddress()));
    }
    InternetAddress[] address = new InternetAddress[internetAddrs.size()];
    internetAddrs.toArray(address);
    return address;
  }

  /**
   * Reverse lookup from address string to Org for every address on the network; when two entries
   * share an address string, the later one in the list wins.
   */
  protected Map getAddressMap() throws Exception
  {
    List addrs = NetworkAddress.getListByTransportNetwork(transportNetwork);
    Map result = new HashMap();
    for (Iterator i = addrs.iterator(); i.hasNext();)
    {
      NetworkAddress address = (NetworkAddress)i.next();
      result.put(address.getAddress(), address.getOrg());
    }
    return result;
  }

  protected Message[] getMessages(Org correspondent) throws Exception
  {
    // Returns only messages from one of the correspondent's addresses whose subject contains this
    // text; SubjectTerm ignores case.
    SubjectTerm subjectTerm = new SubjectTerm("Parcel Relay SMTP/POP3 file exchange");
    return getMessages(correspondent, subjectTerm);
  }

  protected Message[] getMessages() throws MessagingException
  {
    SubjectTerm subjectTerm = new SubjectTerm("Parcel Relay SMTP/POP3 file exchange");
    return mailFolder.search(subjectTerm);
  }

  protected Message[] getAllMessages() throws MessagingException
  {
    return mailFolder.getMessages();
  }

  protected Message[] getAllMessages(Org correspondent) throws Exception
  {
    // Builds one FromTerm per address and ORs them together, so a message from any of the
    // correspondent's addresses matches.
    SearchTerm[] terms = getInternetAddressTerms(correspondent);
    OrTerm orFromTerm = new OrTerm(terms);
    return (mailFolder.search(orFromTerm));
  }

  protected Message[] getMessages(Org correspondent, SubjectTerm subjectTerm) throws Exception
  {
    SearchTerm[] terms = getInternetAddressTerms(correspondent);
    OrTerm orFromTerm = new OrTerm(terms);
    // The AndTerm additionally requires the subject, which is how checkDeliveredMessages finds
    // only "Delivered" replies.
    AndTerm andTerm = new AndTerm(orFromTerm, subjectTerm);
    return (mailFolder.search(andTerm));
  }

  SearchTerm[] getInternetAddressTerms(Org correspondent) throws Exception
  {
    InternetAddress[] internetAddresses = getInternetAddresses(correspondent);
    List result = new ArrayList();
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

  void setDeleteFlag(Message message) throws MessagingException
  {
    Message[] messageToDelete = new Message[1];
    messageToDelete[0] = message;
    Flags flags = new Flags(Flags.Flag.DELETED);
    // The message is only flagged here; it leaves the server when disconnect closes the folder
    // with expunge.
    mailFolder.setFlags(messageToDelete, flags, true);
  }

  void disconnect() throws Exception
  {
    // Nothing happens without an open folder, for example after the two-argument constructor;
    // otherwise close(true) expunges the flagged messages before the store is closed.
    if (mailFolder != null && mailFolder.isOpen())
    {
      mailFolder.close(true);
      mailFolder.getStore().close();
    }
  }

  /**
   * The first From address found in addressMap decides the sender. For example, with From a@x and
   * b@y and only b@y mapped, b@y's Org is returned. The result is null when there is no From
   * header or no address is known.
   */
  protected Org getOrgByAddress(Message msg, Map addressMap) throws Exception
  {
    Address[] adrr = msg.getFrom();
    boolean valid = false;
    Org result = null;
    if (adrr != null)
    {
      for (int j = 0; j < adrr.length && !valid; j++)
      {
        InternetAddress address = (InternetAddress)adrr[j];
        result = (Org)addressMap.get(address.getAddress());
        valid = result != null;
      }
    }
    return result;
  }

  public void fileReceived(java.io.File file, Org from, LocalOrg to) throws Exception
  {
    // Entries are keyed by the sending Org, so files from one sender accumulate as "a.dat;b.dat"
    // in arrival order.
    StringBuffer stringBuffer = (StringBuffer)receivedFileNames.get(from);
    if (stringBuffer == null)
    {
      stringBuffer = new StringBuffer(file.getName());
      receivedFileNames.put(from, stringBuffer);
    }
    else
    {
      stringBuffer.append(';').append(file.getName());
    }
  }

  /**
   * Failed receipts, sends and deliveries need no action here; only received names are reported
   * back.
   */
  public void fileNotReceived(java.io.File file, Org from, LocalOrg to, String errorDesc) throws Exception
  {
  }

  public void fileSended(java.io.File file, LocalOrg from, Org to) throws Exception
  {
  }

  public void fileDelivered(java.io.File file, LocalOrg from, Org to) throws Exception
  {
  }

  /**
   * Sends one "Delivered" message to each sender with received files, its text being the
   * ';'-joined names; checkDeliveredMessages on the sending side parses that text. The first SMTP
   * failure stops the loop and is rethrown as RusMailException.
   */
  void sendResponseMessages() throws Exception
  {
    for (Iterator it = receivedFileNames.keySet().iterator(); it.hasNext();)
    {
      Org externalOrg = (Org)it.next();
      Message msg = getMessageObject(externalOrg, "Delivered");
      StringBuffer stringBuffer = (StringBuffer)receivedFileNames.get(externalOrg);
      msg.setText(stringBuffer.toString());
      try
      {
        Transport.send(msg);
      }
      catch (MessagingException me)
      {
        throw (RusMailException)new RusMailException(accessContext.getServerAddressSMTP(), accessContext.getSmtpPort()).initCause(me);
      }
    }
  }

}
