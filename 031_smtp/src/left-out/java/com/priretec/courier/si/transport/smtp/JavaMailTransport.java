/*
 * Exchanges files with correspondent organisations by mail. Each outgoing file in a local route
 * directory becomes one SMTP message with that file attached, and the attachments of incoming POP3
 * messages are saved into the sender's route directory. connect must run first, because it creates
 * the JavaMailHelper that the other methods use for mailbox access, message building and sender
 * lookup. Receiving either walks the whole mailbox or queries each correspondent, and handled
 * messages are flagged for deletion. After sending, "Delivered" replies from the correspondent
 * name the files that are then reported as delivered.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.DUNTransport;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;
import com.sun.mail.smtp.SMTPTransport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;

/**
 * Данный класс реализует обмен файлами по протоколам SMTP и POP3.<br>
 */
public class JavaMailTransport extends DUNTransport<JavaMailAccessContext> {

	/**
	 * Sentinel for sendMessage meaning no usable size limit is known, so the length check is
	 * skipped; a numeric SIZE value from the server replaces it.
	 */
	private static final int DONT_CHECK_MESSAGE_LENGTH = -1;

	/**
	 * Created in connect and null until then; the send and receive methods all go through it.
	 */
	protected JavaMailHelper javaMailHelper;

	/**
	 * Duplicates {@code context}; use {@code context} instead.
	 */
	@Deprecated
	protected JavaMailAccessContext accessContext;

	@Override
	public JavaMailAccessContext getDefaultContext() {

		// Unlike JavaMailTransportType.getDefaultContext, this fills in default values before
		// returning the context.
		JavaMailAccessContext ac = new JavaMailAccessContext();
		ac.setDefaults();
		return ac;
	}

	@Override
	public void connect(TransportNetwork transportNetwork, LocalOrg org, Collection<ExternalOrg> abonents, JavaMailAccessContext javaMailAccessContext, String password) throws Exception {
		// context and this.password are read below but not set in this class, so they come from
		// this superclass call, which must run first.
		super.connect(transportNetwork, org, abonents, javaMailAccessContext, password);
		accessContext = (JavaMailAccessContext)context;
		javaMailHelper = new JavaMailHelper((JavaMailAccessContext)context, transportNetwork, this.password);
		// Registers the helper for this transport's events; disconnect removes it again.
		addTransportListener(javaMailHelper);
	}

	protected void receive(List<ExternalOrg> correspondents) throws Exception {

		setProgressInfo(Messages.getString("JavaMailAccessContext.ReceiveDocList")); //$NON-NLS-1$
		try {
			// Per-correspondent mode queries the server once for each correspondent; otherwise
			// every message in the mailbox is fetched and matched to a correspondent by its
			// sender.
			if (((JavaMailAccessContext)context).isReceiveByCorrespondent())
				receiveByOneCorrespondent(correspondents);
			else
				receiveList(correspondents);
		} finally {
			// Runs in finally so the helper's response messages still go out when receiving stops
			// early on an error.
			javaMailHelper.sendResponseMessages();
		}
	}

	protected void receiveList(List<ExternalOrg> correspondents) throws Exception {

		int messageCount = getMessageCount();
		getProgressIndicator().setSize(messageCount);
		for (int i = 0; i < messageCount; i++) {
			// JavaMail numbers messages from 1, so loop index 0 maps to message 1; with 5 messages
			// the loop fetches messages 1 to 5.
			receiveMessage(getMessage(i + 1), correspondents);
			getProgressIndicator().setProgress(i + 1);
			checkIfCancelled();
		}
	}

	protected Message getMessage(int i) throws MessagingException {
		return javaMailHelper.getMessage(i);
	}

	protected int getMessageCount() throws MessagingException {
		return javaMailHelper.getMessageCount();
	}

	private void receiveMessage(Message message, List<ExternalOrg> correspondents) throws Exception {

		// A message whose sender maps to no org, or to an org outside the list, is skipped and
		// never flagged for deletion, so it stays in the mailbox.
		Org from = javaMailHelper.getOrgByAddress(message);
		if (from != null)
		{
			if (correspondents.contains(from)) {

				setProgressInfo(Messages.getString("JavaMailAccessContext.InMsgPattern", from)); //$NON-NLS-1$

				// Incoming files go to the route directory running from the sender to the local
				// org, the reverse of the one sendFiles reads from.
				File receiveDir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());
				processMessageContent(message, receiveDir, from);
			}
		}

	}

	protected void receiveByOneCorrespondent(List<ExternalOrg> correspondents) throws Exception {

		// Each correspondent counts as one progress step, however many messages it has.
		getProgressIndicator().setSize(correspondents.size());
		int count = 0;
		for (ExternalOrg correspondent : correspondents) {

			String msg = Messages.getString("JavaMailAccessContext.InMsgPattern", correspondent); //$NON-NLS-1$
			setProgressInfo(msg);

			receiveFiles(correspondent);
			count++;

			getProgressIndicator().setProgress(count);
			checkIfCancelled();
		}
	}

	protected Message[] getMessages(Org correspondent) throws Exception {
		return javaMailHelper.getMessages(correspondent);
	}

	protected Message[] getMessages() throws MessagingException {
		return javaMailHelper.getMessages();
	}

	@Override
	public void disconnect() throws Exception {
		// Skips the helper call when connect never created the helper.
		if (null != javaMailHelper)
			javaMailHelper.disconnect();
		removeTransportListener(javaMailHelper);
		super.disconnect();
	}

	/**
	 * Errors anywhere in sending or in the delivery check are logged and reported, not rethrown,
	 * so this method returns normally after a failure.
	 */
	public void sendFiles(Org to) throws Exception {

		try {
			File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
			final File[] flist = senddir.listFiles(new TransportAdapter.OnlyFilesFilter(this));

			// The SMTP connection is opened only when there are files; a null listing from a
			// missing or unreadable directory is handled the same as an empty one.
			if (flist != null && flist.length > 0) {

				setProgressInfo(Messages.getString("JavaMailAccessContext.ConnectMsg")); //$NON-NLS-1$

				Transport transport = javaMailHelper.getTransport();
				try {
					if (!transport.isConnected())
						transport.connect();
					sendFiles(transport, to, flist);
				} finally {
					// Closed in finally so the connection is released even when a send fails.
					transport.close();
				}
			}

			setProgressInfo(Messages.getString("JavaMailAccessContext.RegisterFilesMsg")); //$NON-NLS-1$
			// Delivery confirmations are checked even when nothing was sent this time, so files
			// sent earlier can still be reported as delivered.
			fireFilesDelivered(to, senddir);
		}
		catch (Exception e) {
			Msg.logStackTrace(e);
			Msg.message(1, Messages.getString("JavaMailAccessContext.ErrorSendFileMsg", to)); //$NON-NLS-1$
		}
	}

	protected void sendFiles(Transport transport, Org to, final File[] flist) throws Exception {

		getProgressIndicator().setSize(flist.length);
		// args holds {message number, total} for OutMsgPattern; only slot 0 changes each pass, so
		// the third of ten files gives 3 and 10.
		Object[] args = { null, new Integer(flist.length) };
		String msg;
		for (int i = 0; i < flist.length; i++) {

			args[0] = new Integer(i + 1);
			msg = Messages.getString("JavaMailAccessContext.OutMsgPattern", args); //$NON-NLS-1$
			setProgressInfo(msg);

			// Each file gets its own message, so ten files mean ten SMTP sends over the one
			// connection.
			Message msgObj = getSendFilesMessage(to);
			attachFileToMessage(flist[i], msgObj);
			try {
				sendMessage(transport, msgObj, msgObj.getAllRecipients());
				// The local file is deleted only after a successful send and the sent event; if
				// sendMessage throws, the file stays for the next run.
				fireFileSended(flist[i], getLocalOrg(), to);

				flist[i].delete();

				getProgressIndicator().setProgress(i + 1);
				checkIfCancelled();
			} catch (javax.mail.MessagingException msgEx) {
				// Wraps the failure with the SMTP host and port from the context so its message
				// names the server.
				throw new RusMailException(msgEx, ((JavaMailAccessContext)context).getServerAddressSMTP(), ((JavaMailAccessContext)context).getSmtpPort()); 
			}
		}
	}

	/**
	 * Отсылает сообщение msg используя соединение transport.
	 * Функция так же производит различные проверки связанные с ограничением на длину сообщения, устанавливаемым 
	 * современными почтовыми серверами.
	 * @param transport соединение отправки
	 * @param msg письмо для отправки
	 * @param recipients адреса получения
	 * @throws MessagingException
	 */
	protected void sendMessage(Transport transport, Message msg, Address[] recipients) 
		throws MessagingException {

		// Stays at the sentinel unless an SMTP connection advertises SIZE with a value, so other
		// transports and servers without SIZE are never size-checked.
		int messageMaxSize = DONT_CHECK_MESSAGE_LENGTH;
		if (transport instanceof SMTPTransport)
		{
			// the SIZE extension gives the maximum message size the server accepts
			SMTPTransport smtpTransport = (SMTPTransport)transport;
			if (smtpTransport.supportsExtension("SIZE")) //$NON-NLS-1$
			{
				String maxMessageLengthParam = smtpTransport.getExtensionParameter("SIZE"); //$NON-NLS-1$
				if ((maxMessageLengthParam != null) && (maxMessageLengthParam.length() != 0))
				{
					try {
						// A non-numeric value is logged and the sentinel kept, so the send goes
						// ahead unchecked instead of failing.
						messageMaxSize = Integer.parseInt(maxMessageLengthParam);
					} catch(NumberFormatException ex) {
						Msg.message(2, 
								"Почтовый сервер вернул некорректное значение максимальной длины сообщения (" +  //$NON-NLS-1$
								maxMessageLengthParam +
								")"); //$NON-NLS-1$
					}
				}
			}
		}

		// Example: a server SIZE of 10485760 and a message that serializes to 12000000 bytes
		// throws here, and nothing is sent.
		if (messageMaxSize != DONT_CHECK_MESSAGE_LENGTH  /*работали с сервером, определили длинну*/
			&& messageSize(msg) > messageMaxSize)
		{
			throw new MessagingException("Длина сообщения превышает максимальное значение, которое может принять почтовый сервер"); //$NON-NLS-1$
		}

		transport.sendMessage(msg, recipients);
		if (Msg.isDebugLevel() && msg instanceof MimeMessage)
			Msg.message(4, "MessageID= " + ((MimeMessage)msg).getMessageID()); //$NON-NLS-1$
	}

	/**
	 * Serializes the whole message, headers and encoded attachment included, into a stream that
	 * only counts bytes, giving its written size without holding it in memory.
	 */
	private static long messageSize(Message msg) throws MessagingException {
		// A one-element array lets the anonymous stream update the count, because captured locals
		// must be effectively final.
		final long[] count = { 0 };
		OutputStream counter = new OutputStream() {
			@Override
			public void write(int b) { count[0]++; }
			@Override
			public void write(byte[] b, int off, int len) { count[0] += len; }
		};
		try {
			msg.writeTo(counter);
		} catch (IOException e) {
			// Rethrows the IOException as MessagingException to fit this method's signature.
			throw new MessagingException(e.toString(), e);
		}
		return count[0];
	}

	protected void attachFileToMessage(File file, Message msg) throws MessagingException {

		MimeBodyPart mbp = new MimeBodyPart();
		// FileDataSource reads the file when the message is written, not here, so the file must
		// exist until sendMessage finishes.
		DataHandler dh = new DataHandler(new FileDataSource(file));
		mbp.setDataHandler(dh);
		mbp.setFileName(file.getName());
		mbp.setContentID("<FileContent>"); //$NON-NLS-1$
		Multipart mp = new MimeMultipart();
		mp.addBodyPart(mbp);
		msg.setContent(mp);
	}

	protected Message getSendFilesMessage(Org to) throws Exception {
		// The helper builds a message addressed to the org with this fixed subject.
		return javaMailHelper.getMessageObject(to,"Priretec Courier JE SMTP/POP3 file exchange"); //$NON-NLS-1$
	}

	protected void fireFilesDelivered(Org to, File senddir) throws Exception {

		setProgressInfo(Messages.getString("JavaMailAccessContext.ReceiveConfirmation")); //$NON-NLS-1$
		// Delivered files are found from confirmation mail, not from the send step.
		final File[] flist = checkDeliveredMessages(to, senddir);
		for (int i = 0; i < flist.length; i++)
			fireFileDelivered(flist[i], getLocalOrg(), to);
	}

	protected void receiveFiles(Message[] msgs, Org from)
	throws Exception
	{
		File receiveDir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());
		for (int i = 0; i < msgs.length; i++)
			processMessageContent(msgs[i], receiveDir, from);
	}

	/**
	 * The message is flagged for deletion only after all its parts are handled; any exception is
	 * logged and swallowed, leaving the message unflagged and letting the caller go on.
	 */
	protected void processMessageContent(Message message, File receiveDir, Org from) throws MessagingException {

		try {
			Object content = message.getContent();
			// A non-multipart message is handled as a single part, so a message whose whole body
			// is a named file is saved too.
			if (content instanceof Multipart)
				handleMultipart((Multipart)content, receiveDir, from);
			else
				handlePart(message, receiveDir, from);
			javaMailHelper.setDeleteFlag(message);
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(1, ex.toString());
		}
	}

	public void receiveFiles(Org from) throws Exception
	{
		Message[] msgs = getMessages(from);
		receiveFiles(msgs, from);
	}

	protected File[] checkDeliveredMessages(Org corr, File dir) throws Exception {

		List<File> files = new ArrayList< File >();
		// SubjectTerm matches the text anywhere in the subject, ignoring case.
		SubjectTerm subjectTerm = new SubjectTerm("Delivered");
		Message[] messages = javaMailHelper.getMessages(corr, subjectTerm);
		for (int i = 0; i < messages.length; i++)
		{
			// The body is cast to String, so confirmations must be plain text; each lists
			// delivered file names separated by semicolons.
			String content = (String)messages[i].getContent();
			fillFileList(content, files, dir);
			javaMailHelper.setDeleteFlag(messages[i]);
		}
		File[] fns = new File[files.size()];
		files.toArray(fns);
		return fns;
	}

	/**
	 * Example: "a.xml;b.xml\r\n" gives tokens "a.xml" and "b.xml\r\n"; the last loses its trailing
	 * CR LF, and both become files inside dir.
	 */
	protected void fillFileList(String content, List<File> files, File dir) {

		StringTokenizer st = new StringTokenizer(content,";"); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String fn = st.nextToken();
			// StringTokenizer never returns empty tokens, so reading the last character cannot
			// fail.
			char c = fn.charAt(fn.length() - 1);
			if (c == '\n') {
				// Drops a final LF and also a CR right before it; a token of just a line break
				// becomes empty and is skipped below.
				int len = fn.length() - 1;
				if (len > 0 && fn.charAt(len - 1) == '\r')
					len--;
				char[] chrs = new char[len];
				fn.getChars(0, len, chrs, 0);
				fn = new String(chrs);
			}
			// skip empty file names
			if (fn.length() != 0) {
				// Trimming keeps surrounding spaces out of the file path.
				files.add(new File(dir, fn.trim()));
			}
		}
	}

	protected void handleMultipart(Multipart multipart, File receiveDir, Org from) throws Exception {

		for (int n = multipart.getCount(), i = 0; i < n; i++)
			handlePart(multipart.getBodyPart(i), receiveDir, from);
	}

	protected void handlePart(Part part, File receiveDir, Org from) throws Exception
	{
		// Parts without a file name, such as plain message text, are ignored.
		String fileName = part.getFileName();
		if (fileName != null)
		{
			String disposition = part.getDisposition();
			// A missing disposition also counts, so named parts from senders that omit
			// Content-Disposition are still saved.
			if (disposition == null || "attachment".equalsIgnoreCase(disposition) //$NON-NLS-1$
						|| "inline".equalsIgnoreCase(disposition)	) //$NON-NLS-1$
			{
				// keep only the name part so the file stays inside receiveDir
				File file = new File(receiveDir, new File(fileName).getName());
				// FileOutputStream replaces any existing file of the same name in receiveDir.
				saveFile(file, part.getInputStream());
				fireFileReceived(file, from, getLocalOrg());
			}
		}
	}


	protected void saveFile(File file, InputStream input) throws IOException {

		BufferedOutputStream bos = new BufferedOutputStream(
			new FileOutputStream(file));
		try {
			StreamPump.pumpStreams(input, bos);
		} finally {
			// Flushed and closed in finally so a failed copy still releases the file handle.
			bos.flush();
			bos.close();
		}
	}
}
