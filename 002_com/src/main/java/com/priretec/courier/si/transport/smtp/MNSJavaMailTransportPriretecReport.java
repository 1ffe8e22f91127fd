/*
 * Sends files from an organisation's outgoing route directory as single-attachment mail messages,
 * and receives mailbox messages into per-sender receive directories. On send, each file gets a
 * message with recipient display names, tax headers and a Message-ID, and is deleted once sent. On
 * receive, each message is matched to a known external organisation by sender address before its
 * attachments are saved. Messages that do not pass the subject check are counted and skipped, or
 * handed to the legacy-format helper. The connect, disconnect, send and receive methods share the
 * mail helper, the transport and the message currently being processed, so connect must run before
 * sending or receiving.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp.MNSJavaMailToFileTransport_OldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp.MNSJavaMailTransportPriretecReport_OldFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.DUNTransport;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSMessageID2EMail;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.sun.mail.pop3.POP3Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Mail transport for the report exchange; connect sets up the helper and SMTP transport, and
 * sendFiles and receive do the work. Static caches are shared by every instance in the JVM.
 */
public class MNSJavaMailTransportPriretecReport extends DUNTransport<MNSJavaMailAccessContext190R> {
	
	
	/**
	 * Built in connect; supplies message templates, the mailbox count and messages, and delete
	 * flags. It is also registered as a transport listener.
	 */
	protected MNSJavaMailToEMailHelper190R javaMailHelper;
	protected MNSJavaMailAccessContext190R accessContext;

	/**
	 * Message currently being received; handlePart, getFileNameFromContent and
	 * updateExtendedDocAttributes read it instead of taking it as a parameter, so receiveFiles
	 * must set it first.
	 */
	private Message mess;
	
	/**
	 * Counts messages skipped by the subject check in receiveFiles when the legacy format is off;
	 * receive resets it before each run and shows a notice when it ends above zero.
	 */
	private int listOfMessagesInOrder141 = 0;
	
	/**
	 * Taken from the helper in connect and reused for every send in sendFiles; it may be null if
	 * the helper has none.
	 */
	private Transport transport = null;

	/* Cache */
	private static final Map<InternetAddress, ExternalOrg> orgMapCache = new HashMap<InternetAddress, ExternalOrg>(0);
	/**
	 * Organisation for which orgMapCache was last built; getOrgsMap rebuilds the map only when the
	 * session's current organisation no longer equals this one.
	 */
	private static LocalOrg localOrgCache = null;
	
	/**
	 * When true, each POP3 message is invalidated after handling so its cached content is
	 * released. Static and protected, so it affects every instance.
	 */
	protected static boolean clearMessageCache = true;
	private static final String DOC_CREATED_BY_OTHER_USER = "Файл: {0} не отправлен! Причина: файл создан пользователем {1}";
	private static final String MESSAGE_DOC_CREATED_BY_OTHER_USER = 
													  "Внимание! В папке \"Для отправки\" находятся документы" 
													+ ", созданные другим пользователем. " 
													+ "Данные документы отправлены не были (см. Лог-файл)";
	/**
	 * Indices 0-6 match the argument order logSendMessage's callers pass: direction, file, from,
	 * to, Message-ID, X-Message-ID, and a timestamp.
	 */
	private static final String MESSAGE_PATTERN = "{0} File: {1}, from: {2}, to: {3}, Message-ID: {4}, X-Message-ID: {5} - {6,date,dd.MM.yyyy HH:mm:ss}\n"; 
	private static final String QUERY_FOR_SENDING_DOC_ID_BY_USER  = "Select [ID] FROM Doc WHERE [ID]=? AND Owner=?";

	
	/**
	 * Read once at class initialisation from the "CheckSendUser" setting, defaulting to false;
	 * changing the setting later has no effect until a restart.
	 */
	private static final boolean SEND_ONLY_REGISTERED_USER_DOCS = Session.getSession().getConfig().getProperty("CheckSendUser", false);

	@Override
	public MNSJavaMailAccessContext190R getDefaultContext() {
	// Fresh context with defaults applied, used when no stored context exists.
	MNSJavaMailAccessContext190R ac = new MNSJavaMailAccessContext190R();
	ac.setDefaults();
	return ac;
	}
	
	@Override
	public void connect(
			TransportNetwork transportNetwork
			, LocalOrg org
			, Collection<ExternalOrg> abonents
			, MNSJavaMailAccessContext190R javaMailAccessContext
			, String transportPassword )
			throws Exception {
		// The superclass connect runs first; the network field is then set again here because
		// getOrgsMap later looks addresses up by it.
		super.connect(transportNetwork, org, abonents, javaMailAccessContext, transportPassword);
		
		this.network = transportNetwork;
		
		javaMailHelper = new MNSJavaMailToEMailHelper190R(
				this.context
				, transportNetwork
				, transportPassword);
		// Registered here and removed in disconnect, so each connect needs a matching disconnect
		// to avoid stacking listeners.
		addTransportListener( javaMailHelper );
		transport = javaMailHelper.getTransport();
		// Connects only when the helper returned a transport that is not already open; a second
		// connect call reuses the open connection.
		if( transport != null ) {
			if( !transport.isConnected() )
                transport.connect();
		}
	}
	
	@Override
	public void disconnect() throws Exception {
		// Without a helper, nothing is closed, but removeTransportListener and the superclass
		// disconnect still run.
		if(javaMailHelper != null) {
			javaMailHelper.disconnect();
			if( transport != null && transport.isConnected() ) {
			    transport.close();
			}
		}
		removeTransportListener( javaMailHelper );
		super.disconnect();
	}
	/**
	 * Обрабатывает составную часть письма
	 * @param multipart
	 * @param receiveDir
	 * @param from
	 * @throws Exception
	 */
	protected void handleMultipart(Multipart multipart, File receiveDir, Org from) throws Exception{
		// Each body part goes through handlePart in order; parts without a file name or with
		// another disposition are ignored there.
		int n = multipart.getCount();
		for(int i=0; i<n; i++){
			handlePart(multipart.getBodyPart(i), receiveDir, from);
		}
	}
	
	/**
	 * Обрабатывает часть письма, сохраняет вложение в ФС
	 * @param part
	 * @param receiveDir
	 * @param from
	 * @throws Exception
	 */
	protected void handlePart(Part part, File receiveDir, Org from) throws Exception{
		// The decoded file name decides whether the part is saved at all; an empty or null name
		// skips it.
		String fileName = MNSUtils.decodeTextBase64(part.getFileName());
		// The stream is opened before the name check, so the finally block closes it on every
		// path, including skipped parts.
		InputStream is = part.getInputStream();
		try{
			if( fileName!=null && fileName.length() > 0){
				String disposition = part.getDisposition();
				// Only attachment and inline parts are saved; a part with no disposition is
				// skipped even if it has a file name.
				if(Part.ATTACHMENT.equalsIgnoreCase(disposition) || Part.INLINE.equalsIgnoreCase(disposition)){
					File file = new File(receiveDir, fileName);
					// Rejects names that would resolve outside receiveDir, such as ones containing
					// "..", before anything is written.
					if (!isInsideDir(receiveDir, file))
						throw new IOException("Недопустимое имя вложения: " + fileName);
					FileUtil.saveFile(file, is);
					// Listeners are told of the file, then its name is recorded against the
					// message's X-Message-ID, and the receipt is logged from the headers of the
					// field mess.
					this.fireFileReceived(file, from, getLocalOrg());
					MNSUtils.insertFileNameReceive(file.getName(), this.getEMailHeader(mess, "X-Message-ID"));
					this.logSendMessage(
							  "receiveMessage"
							, file.getName()
							, from.getSystemName()
							, this.getOrgToFromMessage(mess)
							, this.getEMailHeader(mess, "Message-ID")
							, this.getEMailHeader(mess, "X-Message-ID")
							, new Date()
					);
				}
			}
		}finally{
			is.close();
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve ".." and links. The separator is appended so a directory /in
		// does not accept /inbox/a: "/inbox/a".startsWith("/in/") is false.
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	protected void getOrgsMap() throws EDBException, AddressException {

		// The map is keyed by mail address and belongs to one local organisation; switching
		// organisation clears and rebuilds it.
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		if (localOrgCache != null && localOrgCache.equals(localOrg))
			return;
		localOrgCache = localOrg;
		orgMapCache.clear();

		List<ExternalOrg> externalOrgList = Session.getCoreManager().getOrgManager().getExternalOrgs(localOrg);
		List<NetworkAddress> addrs;
		NetworkAddress networkAddres;

		for(ExternalOrg org : externalOrgList) {
			// Only addresses on this transport's network count; organisations without one are left
			// out, so their mail is later treated as unknown.
			addrs = Session.getCoreManager().getNetworkManager().getListByOrgAndTransportNetwork( org, network );
			if (addrs == null || addrs.size() == 0)
				continue;

			// Only the first address of each organisation is mapped. InternetAddress equality
			// compares the address part without regard to case, so lookups ignore display names.
			networkAddres = addrs.get(0);
			if (networkAddres == null)
				continue;
			
			orgMapCache.put(new InternetAddress(networkAddres.getAddress()), org);
		}
	}

	/**
	 * Sends every regular file in the local route directory for the given recipient. A failed send
	 * is logged and leaves the file in place; the error is raised only after the loop ends.
	 */
	public void sendFiles(Org to) throws Exception {

		boolean oldFormat = ExchangeUtil.isOldFormat();

		User currentUser = Session.getSession().getCurrentUser();
		boolean isFineSend = true;
		boolean isDocOwnedByOtherUser = false;

		try {
			File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
			File[] flist = senddir.listFiles(new OnlyFilesFilter());
			// Progress size is the full file count, while setProgress runs only for files that
			// pass the owner check, so skipped files leave gaps.
			getProgressIndicator().setSize(flist.length);
			Object[] args = new Object[]{0, flist.length};

			for (int i = 0; i < flist.length; i++) {
				File file = flist[i];
				String fileName = file.getName();
				
				// When the owner check is on, a file is sent only if its send batch holds at least
				// one document owned by the current user. Database errors skip the file without
				// marking it as owned by another user.
				if (SEND_ONLY_REGISTERED_USER_DOCS == true) {
					
					SendBatch sendBatch = Session.getCoreManager().getSendBatchManager().getSendBatchByFile(
									Session.getSession().getCurrentOrg(), 
									to, 
									fileName);
					
					List<Integer> docIDToSendList = Session.getCoreManager().getSendBatchManager().getDocsID(sendBatch);
					int currentUserDocID = 0;
					
					try {
						if ( docIDToSendList != null && docIDToSendList.size() > 0) {
							for (Integer docID : docIDToSendList) {
								// Stops at the first document the current user owns; a return
								// value of 0 means no row matched.
								currentUserDocID = getSendingDocIDByUserID(docID.intValue(), currentUser.getDBID());
								if (currentUserDocID != 0)
									break;
							}
						}
					} catch(EDBException edbe) {
						Log.error("Ошибка открытия БД:", edbe);
						continue;
					} catch(SQLException sqle) {
						Log.error("Ошибка выполнения оператора:", sqle);
						continue;
					}
					
					// An empty or null batch document list also leaves currentUserDocID at 0, so
					// such files are skipped as not owned.
					if (currentUserDocID == 0) {
						isDocOwnedByOtherUser = true;
						Log.info(MessageFormat.format(DOC_CREATED_BY_OTHER_USER, fileName, currentUser.getSystemName()));
						continue;
					}
				}
				setProgress(i+1);

				// In legacy mode a file whose name matches the legacy pattern is built and sent by
				// the legacy helper. The continue skips the new-format path and the cancellation
				// check.
				if (oldFormat) {// старый формат
					Object[] docProp = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(fileName, 2);
					if (docProp != null && docProp.length > 0) {

						MNSJavaMailTransportPriretecReport_OldFormat priretecReport_oldFormat;
						// The to-file subclass needs the legacy to-file helper, which is given its
						// exchange point.
						if (this instanceof MNSJavaMailToFileTransport) {
							priretecReport_oldFormat = new MNSJavaMailToFileTransport_OldFormat();
							((MNSJavaMailToFileTransport_OldFormat) priretecReport_oldFormat)
									.setExchangePoint(((MNSJavaMailToFileTransport) this).getExchangePoint());

						} else
							priretecReport_oldFormat = new MNSJavaMailTransportPriretecReport_OldFormat();

						Message msg = priretecReport_oldFormat.getSendMessage(this.getLocalOrg(), to, file, javaMailHelper
								.getMessageObject(to, ""));
						priretecReport_oldFormat.sendMessage(msg, to, transport, file, this.getLocalOrg());
						logSendMessage(
								  "sendMessage"
								, file.getName()
								, getOrgFromFromMessage(msg)
								, getOrgToFromMessage(msg)
								, getEMailHeader(msg, "Message-ID")
								, getEMailHeader(msg, "X-Message-ID")
								, new Date()
						);
						fireFile(file, to);
						continue;
					}
				}

				// A missing subject throws, and the outer catch rethrows it, so the remaining
				// files are not sent in this run.
				String subject = MNSDocumentProperty.getSubjectByFileName(fileName);
				if (subject == null || subject.length() == 0) {
					throw new Exception("Не указана тема сообщения для " + fileName);
				}

				// The subject is a MessageFormat pattern with the file name as {0}; for example,
				// "Report {0}" with a.xml gives "Report a.xml".
				Message msg = getSendFilesMessage(to, MessageFormat.format(subject, fileName), file, false);
				args[0] = i+1;
				setProgressInfo(Messages.getString("JavaMailAccessContext.OutMsgPattern", args));
				// The file becomes the whole message body, replacing the template's content,
				// before sendMessage sets the headers.
				this.attachFileToMessage(file, msg);
				try {
					this.sendMessage(msg, transport, file, to);
					this.logSendMessage(
							  "sendMessage"
							, file.getName()
							, getOrgFromFromMessage(msg)
							, getOrgToFromMessage(msg)
							, getEMailHeader(msg, "Message-ID")
							, getEMailHeader(msg, "X-Message-ID")
							, new Date()
					);
					// Only after a successful send are listeners notified and the file deleted; a
					// failed file stays in the directory for the next run.
					fireFile(file, to);
				}catch (Exception ex) {
					Log.error("Ошибка при отправке письма для " + to.getName(), ex);
					isFineSend = false;
				}

				// Cancellation is checked after each new-format file, so the file in progress is
				// finished before the loop stops.
				checkIfCancelled();
				if (getProgressIndicator().isCancelled()) {
					JOptionPane.showMessageDialog(
							getProgressIndicator().getParentComponent(),
							"Отправка писем отменена пользователем "
									+ Session.getSession().getCurrentUser().getName() + "!",
							"Внимание", JOptionPane.WARNING_MESSAGE);
					Log.info("Отправка писем отменена пользователем " + Session.getSession().getCurrentUser().getName());
					break;
				}
			}

		} catch(Exception ex) {
			Log.error("Ошибка при отправке файлов для " + to.getName(), ex);
			throw ex;
		}

		// Warnings come after the loop, so one dialog covers all skipped files, and the error for
		// failed sends comes last.
		if (isDocOwnedByOtherUser == true) {
			JOptionPane.showMessageDialog(UITools.getActiveWindow()
					, MESSAGE_DOC_CREATED_BY_OTHER_USER
					, "Предупреждение"
					, JOptionPane.WARNING_MESSAGE
					, null);
		}
		
		if (isFineSend == false) {
			 throw new Exception( "Произошли ошибки при отправке сообщений!\nОшибки сохранены в лог файл!"  );
		}
	}

	/**
	 * Обработка выгружаемого документа
	 * 
	 * @param file
	 *            - выгружаемый файл
	 * @param to
	 *            - получатель документа
	 * @throws Exception
	 */
	private void fireFile(File file, Org to) throws Exception {
		// Sent and delivered events fire together here; a failed delete is only logged, so the
		// file would be offered again on the next run.
		fireFileSended(file, this.getLocalOrg(), to);
		fireFileDelivered(file, this.getLocalOrg(), to);
		if ( !file.delete() )
			Log.error("Ошибка при удалении файла " + file.getPath() + " из коммуникационного каталога !");
	}
	
	/* Log type */
	private void logSendMessage(Object... params) {
		try {
			// Formatting errors are logged instead of thrown, so a logging problem never stops a
			// send or receive.
			String message = MessageFormat.format(MESSAGE_PATTERN, params);
			Log.info(message);
		} catch (Exception ex) {
			Log.error(ex.getLocalizedMessage(), ex);
		}
	}
	/**
	 * Вложение файла к письму
	 * @param file
	 * @param msg
	 * @throws MessagingException
	 */
	protected void attachFileToMessage( File file, Message msg ) throws MessagingException {
		// The file becomes the message's single body, and saveChanges updates headers from the new
		// content.
		msg.setDataHandler(new DataHandler(new FileDataSource(file)));
		msg.setFileName( file.getName() );
		msg.saveChanges();		
	}
	
	/**
	 * Изменение отображаемого имени получателя
	 * @param adresses
	 * @param org
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	protected InternetAddress[] getInternetAddressesFromCoding(InternetAddress[] adresses, Org org) throws UnsupportedEncodingException {

		// Each address keeps its mail part and gets the encoded organisation name as its display
		// name. The input array is changed in place and returned.
		for (int i = 0; i < adresses.length; i++) {
			InternetAddress addr = adresses[i];
			addr = new InternetAddress(addr.getAddress(), CommonUtils.encodeTextForMessage(org.getName()));
			adresses[i] = addr;
		}

		return adresses;
	}
	/**
	 * Создаёт письмо для отправки файла
	 * @param to
	 * @param subject
	 * @param file
	 * @param oldFormat
	 * @return
	 * @throws Exception
	 */
	protected Message getSendFilesMessage( Org to, String subject, File file, boolean oldFormat ) throws Exception {
		// The helper's template already carries sender and recipient addresses for this
		// organisation; they are only re-labelled here.
		Message msg = javaMailHelper.getMessageObject(to, "");
		msg.setSubject(CommonUtils.encodeTextForMessage(subject));

		InternetAddress[] adresses = (InternetAddress[]) msg.getFrom();
		if (adresses == null || adresses.length == 0) {
			throw new Exception("Нет ни одного совместимого адреса у " + getLocalOrg());
		}
		adresses = getInternetAddressesFromCoding(adresses, getLocalOrg());
		// Reply-To gets every sender address, while From keeps only the first.
		msg.setReplyTo(null);
		msg.setReplyTo(adresses);
		msg.setFrom(null);
		msg.setFrom(adresses[0]);

		adresses = (InternetAddress[]) msg.getRecipients(Message.RecipientType.TO);
		if (adresses == null || adresses.length == 0) {
			throw new Exception("Нет ни одного совместимого адреса у " + to);
		}
		adresses = getInternetAddressesFromCoding(adresses, to);
		msg.setRecipients(MimeMessage.RecipientType.TO, null);
		msg.setRecipients(Message.RecipientType.TO, adresses);

		// The X-Message-ID is taken from the packet file; if it is empty, setMessageID later
		// copies the new Message-ID into it.
		if (!oldFormat) {
			String xMessageID = getXMessageID(file);
			if (xMessageID != null && xMessageID.length() > 0)
				msg.setHeader("X-Message-ID", xMessageID);
		}
		return msg;
	}
	/**
	 * Возвращает отправителя по адресу отправителя письма
	 * @param externalOrgMap
	 * @param address
	 * @return
	 */
	protected Org getOrgFrom(Map<InternetAddress, ExternalOrg> externalOrgMap, InternetAddress address) {
		// Returns null for senders not in the map; receiveFiles treats that as mail not addressed
		// to this organisation.
		return externalOrgMap.get(address);
	}
	
	protected void receive(List externalOrgList ) throws Exception {
			// Resets the counter so the notice reflects only this run. The list argument is not
			// read.
			listOfMessagesInOrder141 = 0;
			this.receiveFiles(null);
			if (listOfMessagesInOrder141 > 0) {
				
					StringBuffer notification = new StringBuffer("Внимание!\n")
							.append("На сервере находятся сообщения (")
							.append(listOfMessagesInOrder141)
							.append("), сформированные по приказу №141,\n")
							.append("для их обработки необходимо использовать ПО ГКК 2.8.0.");

					JOptionPane.showMessageDialog(
							getProgressIndicator().getParentComponent(),
							notification,
							"Информационное сообщение.",
							JOptionPane.INFORMATION_MESSAGE);
			}
	}
	/**
	 * Прием всех писем "загрузка файлов"
	 * @param externalOrg
	 * @throws Exception
	 */
	protected void receiveFiles(Org externalOrg) throws Exception{
		Org from;
		// countMessage starts at 1 and is post-incremented in the progress text. For message 1 of
		// 5 that shows "1 из 5" and then sets progress to 2.
		int countMessage=1;
		boolean oldFormat = ExchangeUtil.isOldFormat();
		final int allCountMessage = javaMailHelper.getMessageCount();
		
		setProgressInfo("Прием " + allCountMessage + " документов ...");
		getProgressIndicator().setSize(allCountMessage);
		// The organisation map must be ready before the first getOrgFrom lookup below.
		getOrgsMap();
		// Messages are numbered from 1, as the mail helper expects.
		for(int i=1; i<=allCountMessage; i++) {
			mess = javaMailHelper.getMessage(i);
			if(MNSUtils.isDebug)
				this.writeMessageToFile(mess, "TMP/MessageIn.eml");
			
			// отправитель
			InternetAddress addr = (InternetAddress)mess.getFrom()[0];
			from = this.getOrgFrom( orgMapCache, addr );
			
			setProgressInfo( "Прием " + (countMessage++) + " из " + allCountMessage + " документов ..." );
			setProgress(countMessage);

			checkIfCancelled();
			if(getProgressIndicator().isCancelled()) {
				JOptionPane.showMessageDialog(getProgressIndicator().getParentComponent(),
					      "Прием писем отменен пользователем "+ Session.getSession().getCurrentUser().getName() + "!",
					      "Внимание",
					      JOptionPane.WARNING_MESSAGE);
				Log.info("Прием писем отменен пользователем "+ Session.getSession().getCurrentUser().getName());
	            break;
	        }

			try{
				// Unknown senders are never saved; the user chooses whether to flag the message
				// for deletion, and it is skipped either way.
				if(from == null){
					if(JOptionPane.showConfirmDialog(getProgressIndicator().getParentComponent(),
							new StringBuffer("ВНИМАНИЕ! В почтовом ящике находится письмо от (")
								.append( mess.getFrom()[0].toString() )
								.append( " Тема: " )
								.append( (mess.getSubject()) )
								.append( ") не адресованное Вам!" )
							.append("\n\nУдалить это сообщение с сервера ?").toString(),
						    "ВНИМАНИЕ!",
						    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.OK_OPTION){
						this.deleteMessage(mess, i);
						Log.info("Сообщение от "+ mess.getFrom()[0].toString() + ", "+ "Тема: " + (mess.getSubject()) + " УДАЛЕНО из почтового ящика! ");
					}
					if (clearMessageCache)
						((POP3Message)mess).invalidate(true);
					continue;
				} 
				/* Разборка писем по Приказу №141 */
				if (MNSUtils.decodeTextBase64(mess.getSubject()).toUpperCase().lastIndexOf("ФНС:1.0") == -1) {
					if (oldFormat) {

						MNSJavaMailTransportPriretecReport_OldFormat priretecReport_oldFormat = new MNSJavaMailTransportPriretecReport_OldFormat();
						// The legacy helper saves the file itself; the message is logged and
						// flagged for deletion only if it returned a file.
						File file = priretecReport_oldFormat.receiveFiles(getProgressIndicator().getParentComponent(), mess, this.getLocalOrg(), from);
						if (file != null) {
							this.fireFileReceived(file, from, this.getLocalOrg());
							this.logSendMessage(
									  "receiveMessage"
									, file.getName()
									, getOrgFromFromMessage(mess)
									, getOrgToFromMessage(mess)
									, getEMailHeader(mess, "Message-ID")
									, getEMailHeader(mess, "X-Message-ID")
									, new Date()
							);
							deleteMessage(mess, i);
						}
					} else {
						/* получаем системную дату и время */
						SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						Date now = new Date();
						String dateTime = dateTimeFormat.format(now);
						// In the current format such messages are counted, logged with their
						// sender, subject and X-Message-ID, and flagged for deletion without being
						// saved.
						listOfMessagesInOrder141++;

						String info = new StringBuffer( dateTime )
								.append(" Попытка получить письмо, сформированное по приказу 141: ")
								.append("\n(От:").append(mess.getFrom()[0].toString())
								.append("\nТема: ")		.append(mess.getSubject())
								.append("\nX-Message-ID: ").append(mess.getHeader("X-Message-ID")[0])
								.append(") Письмо пропущено.\n").toString();
						Log.info(info);
						deleteMessage(mess, i);
					}
					if (clearMessageCache)
						((POP3Message)mess).invalidate(true);

					continue;
				}
			}catch(MessagingException ex){
				Log.error("Ошибка получения заголовка при проверке на соответсвие заголовков приказу 693. Заголовок \"X-Tax-Code\" не найден.",ex);
				((POP3Message)mess).invalidate(true);
				continue;
			}
			// Received files go to the route directory from the sender to this organisation, the
			// reverse of the send direction.
			File receiveDir = getLocalRouteDir(from, getLocalOrg());
			try{
				Object content = mess.getContent();
				
				// A multipart message is split into parts; any other message is handled as one
				// part itself.
				if(content instanceof Multipart)
					this.handleMultipart((Multipart) content, receiveDir, from);
				else
					handlePart(mess, receiveDir, from);
				
				// Flagged for deletion only after all parts have been saved without an exception.
				this.deleteMessage(mess, i);
			}catch(Exception ex) {
				if(JOptionPane.showConfirmDialog(getProgressIndicator().getParentComponent(),
							new StringBuffer("ВНИМАНИЕ! При приеме документов от ")
								.append( from.getName() )
							.append( ", произошла ошибка!\n" )
							.append( ex.getMessage() )
							.append( "\n\nУдалить это сообщение с сервера ?" )
							.toString(),
						    "ВНИМАНИЕ!",
						    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.OK_OPTION){
						// If the user agrees to delete, the file named by the last part is removed
						// from receiveDir, if it lies inside it, along with the message flag.
						String delName = getFileNameFromContent(mess.getContent());
						if (delName != null) {
						File delFile = new File(receiveDir, delName);
						if ( !isInsideDir(receiveDir, delFile) || !delFile.delete() )
							Log.error("Ошибка при удалении не принятого документа, на не отправляемый документ! " + delFile);
						}
						this.deleteMessage(mess, i);
						Log.info("Сообщение от "+ mess.getFrom()[0].toString() + ", "+ "Тема: " + (mess.getSubject()) + " УДАЛЕНО из почтового ящика! ");
				}
				else { 
					Log.info("Сообщение от "+ mess.getFrom()[0].toString() + ", "+ "Тема: " + (mess.getSubject()) + " НЕ УДАЛЕНО из почтового ящика! ");
				}
				Log.error("Ошибка при получении писем для " + from.getName(), ex);
			} catch(OutOfMemoryError ex) {
				Log.error("Ошибка при обработке письма от " + from.getName(), ex);
			}
			
			// Runs for each message that reaches this point, including ones whose save failed,
			// using the headers of the field mess.
			this.updateExtendedDocAttributes();

            // освобождение ресурсов
            if (clearMessageCache)
    		    ((POP3Message)mess).invalidate(true);
			
		}
	}
	/* перенести этот код */
	private String getEMailHeader(Message mess, String param) {
		try {
			// Decodes the first value of the header; a missing header or any other error is logged
			// and gives an empty string.
			return MNSUtils.decodeTextBase64(mess.getHeader(param)[0]);
		} catch (Exception ex) {
			Log.error("Ошибка получения заголовка почтового сообщения", ex);
			return "";
		}
	}
	private String getOrgFromFromMessage(Message mess) {
		try {
			// First From address, decoded, or an empty string on error.
			return MNSUtils.decodeTextBase64(mess.getFrom()[0].toString());
		} catch (Exception ex) {
			Log.error("Ошибка определения отправителя почтового сообщения", ex);
			return "";
		}
	}
	private String getOrgToFromMessage(Message mess) {
		try {
			// First recipient across all recipient types, decoded, or an empty string on error.
			return MNSUtils.decodeTextBase64(mess.getAllRecipients()[0].toString());
		} catch (Exception ex) {
			Log.error("Ошибка определения получателя почтового сообщения", ex);
			return "";
		}
	}
	/**
	 * Обновляет расширенные атрибуты документов
	 *
	 */
	protected void updateExtendedDocAttributes() throws Exception{
		// Needs both an X-Message-ID and an X-Tax-Code; the code is trimmed before it is compared.
		if( mess.getHeader("X-Message-ID") == null || mess.getHeader("X-Message-ID").length==0 )
			return;
		String xMessageID = mess.getHeader("X-Message-ID")[0];
		String xTaxCode = mess.getHeader("X-Tax-Code") == null ? null : mess.getHeader("X-Tax-Code")[0];
		Date date = mess.getSentDate();
		if(xTaxCode == null || xTaxCode.length() == 0)
			return;
		xTaxCode = xTaxCode.trim();

		// Only the codes "10" and "02" are handled; any other value returns without a change.
		if (!xTaxCode.equals( "10" ) & !xTaxCode.equals( "02" ))
			return;

		// Only the first document found for the X-Message-ID is updated, and only if its type can
		// be sent.
		List<Doc> docList = MNSUtils.getDocIDByXMessage(xMessageID);
		if(docList.size() == 0)
			return;

		Doc doc = docList.get(0);
		if(!doc.getType().canBeSended())
			return;
		
		// "10" stores the message's sent date as TICKET_DATE and "02" as RECIVE_DATE.
		if(xTaxCode.equals("10"))
			MNSUtils.updateExtendedDocAttributesFromDate(doc.getDBID(), "TICKET_DATE", date);

		if(xTaxCode.equals("02"))
			MNSUtils.updateExtendedDocAttributesFromDate(doc.getDBID(), "RECIVE_DATE", date);
		
	}
	/**
	 * Возвращает имя вложения принимаемого письма
	 * @param content
	 * @return
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException 
	 */
	protected String getFileNameFromContent(Object content) throws MessagingException, UnsupportedEncodingException {
		String retValue="";
		// The loop overwrites retValue, so the result is the name of the last body part, or ""
		// when there are no parts.
		if(content instanceof Multipart) {
			Multipart multipart = (Multipart) content;
			int n = multipart.getCount();
			for(int i=0; i<n; i++){
				retValue = MNSUtils.decodeTextBase64(multipart.getBodyPart(i).getFileName());
			}
			return retValue;	
		} else {
			// For a non-multipart message the name comes from the field mess, not from the content
			// argument.
			retValue = MNSUtils.decodeTextBase64(mess.getFileName());
			return retValue;
		}
		
	}

	/* Помечает сообщение на удаление */
	protected void deleteMessage(Message mess, int i) throws MessagingException {
		// Only sets the delete flag through the helper; the index argument is not used.
		javaMailHelper.setDeleteFlag(mess);
	}
	protected void writeMessageToFile( Message msg, String pathname ) throws IOException, MessagingException {
		File file = new File(pathname);
		// The stream is closed in finally even when writeTo fails. The relative TMP path depends
		// on the working directory.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
            msg.writeTo(bos);
        } finally {
            bos.close();
        }
		
	}
	/**
	 * Отправка письма
	 * @param msg
	 * @param mnsTranport
	 * @param fileOut
	 * @param to
	 * @throws Exception
	 */
	protected void sendMessage(Message msg, Transport mnsTranport, File fileOut, Org to) throws Exception {
		
		// saveChanges runs first; setHeaders then replaces the headers it computed, such as
		// Message-ID and Content-Type.
		msg.saveChanges();

		msg.setDisposition(null);
		this.setHeaders(msg, fileOut);
		if(MNSUtils.isDebug)
			this.writeMessageToFile(msg, "TMP/MessageOut.eml");
		
		// The prepared message is wrapped in MNSMimeMessage, and that copy is what is sent to all
		// of its recipients.
		Message newMsg = new MNSMimeMessage(msg);

		mnsTranport.sendMessage(newMsg, newMsg.getAllRecipients());
  	}
	/**
	 * Настройка заголовков, актуальных для почтового сообщения
	 * @param msg
	 * @param file
	 * @throws Exception
	 */
	protected void setHeaders(Message msg, File file) throws Exception {
		String fileName = file.getName();

		msg.setDisposition(null);
		// Disposition and Content-Type both carry the encoded file name, so receivers see the same
		// name in either header.
		msg.setDisposition(new StringBuilder().append("attachment; filename=\"").append(CommonUtils.encodeTextForMessage(fileName)).append("\"").toString());
		msg.setHeader("Content-Type",new StringBuilder().append("application/octet-stream; name=\"").append(CommonUtils.encodeTextForMessage(fileName)).append("\"").toString());
		msg.removeHeader("Content-Transfer-Encoding");
		msg.setHeader("Content-Transfer-Encoding", "base64");
		// Tax code and format version are read from the packet file itself.
		msg.setHeader("X-Tax-Code",ExchangeUtil.getTransactionIdByPacket(file)); 

		msg.setHeader("X-Tax-Version", CommonUtils.encodeTextForMessage(ExchangeUtil.getFormatVersionByPacket(file))); 

		setMessageID(msg);
		
		long size = file.length();
		while( ( size % 4 ) != 0 ) size++;

		msg.setHeader("Content-Length", Long.toString( size ));
		msg.setHeader("X-Mailer", "GNIVC Courier Corporation");
	}
	protected void setMessageID(Message msg) throws Exception{
		// Each call creates a new Message-ID; the X-Message-ID already set from the packet is kept
		// if it is present and not empty.
		String messageID = this.getMessageID();
		msg.setHeader("Message-ID", messageID);
		String xMessageID = msg.getHeader("X-Message-ID") != null ? msg.getHeader("X-Message-ID")[0] : null;
		if(xMessageID == null || xMessageID.length()==0)
			msg.setHeader("X-Message-ID", messageID);
    }
	protected String getXMessageID( File file ) throws Exception {
		return MNSMessageID2EMail.getMessageIDByPacket( file );
	}
	protected String getMessageID() throws Exception {
		return MNSMessageID2EMail.generateWithTransportName();
	}
    /**
     * Returns docID when a Doc row with that ID has the given owner, else 0.
     */
    protected int getSendingDocIDByUserID(int docID, int userID) throws Exception
	{
		DBMS db = Session.getCoreManager().getDBMS();
    	int result = 0;

    	// The shared connection is locked for the query and released in the outer finally; the
    	// result set and statement close in nested finally blocks first.
    	db.lockConnection();
    	try {
    		PreparedStatement stmt = db.prepareStatement(QUERY_FOR_SENDING_DOC_ID_BY_USER);
    		try {
    			stmt.setInt(1, docID);
	    		stmt.setInt(2, userID);
	    		
	    		ResultSet rs = stmt.executeQuery();
	    		try {
	    			if ( rs.next() )
	    				result = rs.getInt(1);
	    		} finally {
	    			rs.close();
	    		}
    		} finally {
    			stmt.close();
    		}
    	} finally {
    		db.releaseConnection();
    	}
    	
    	return result;
    }
}
