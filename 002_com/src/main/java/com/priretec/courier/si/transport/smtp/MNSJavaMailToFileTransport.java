/*
 * Exchanges messages as .eml files in a shared exchange directory instead of through a mail
 * server. connect only stores the network, context, organizations and password, and builds a
 * helper without a password; disconnect does nothing. Sending writes the prepared message into the
 * route folder from the local organization to the recipient. Receiving walks each available
 * abonent's folder toward the local organization, saves each named attachment into the receive
 * folder, records it and deletes the .eml file. Both directions get their folders from
 * getRouteDirForExchange, so both sides must use the same exchange point.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Обмен с налоговым органом письмами в файлах .eml: отправляемое письмо пишется в папку
 * точка_обмена/отправитель/получатель, принимаемые письма берутся из папки
 * точка_обмена/корреспондент/организация. Почтовый сервер не нужен.
 */
public class MNSJavaMailToFileTransport extends MNSJavaMailTransportPriretecReport {

	private static final String EML_FILE_EXTENSION = ".eml";

	@Override
	public MNSJavaMailAccessContext190R getDefaultContext() {
		// Returns the file-exchange context subtype, which getExchangePoint later casts to.
		MNSJavaMailToFileTransportAccessContext ac = new MNSJavaMailToFileTransportAccessContext();
		ac.setDefaults();
		return ac;
	}

	@Override
	public void connect(TransportNetwork transportNetwork, LocalOrg org, Collection<ExternalOrg> abonents,
			MNSJavaMailAccessContext190R javaMailAccessContext, String transportPassword) throws Exception {
		network = transportNetwork;
		context = javaMailAccessContext;
		localOrg = org;
		availableAbonents = abonents;
		password = transportPassword;
		javaMailHelper = new MNSJavaMailToEMailHelper190R(context, transportNetwork);
	}

	@Override
	public void disconnect() throws Exception {
	}

	public File getExchangePoint() {
		// The cast needs connect to have received an MNSJavaMailToFileTransportAccessContext, as
		// getDefaultContext creates; any other context type throws ClassCastException.
		return ((MNSJavaMailToFileTransportAccessContext) context).getExchangePoint();
	}

	/** Папка точки обмена для писем от from к to; создается, если ее нет */
	protected File getRouteDirForExchange(Org from, Org to) {
		// Example: with exchange point X, sender system name A and recipient system name B, the
		// folder is X/A/B; mkdirs also creates missing parents, and its result is not checked.
		File result = new File(new File(getExchangePoint(), from.getSystemName()), to.getSystemName());
		if (!result.exists())
			result.mkdirs();
		return result;
	}

	@Override
	protected void sendMessage(Message msg, Transport mnsTranport, File fileOut, Org to) throws Exception {
		msg.saveChanges();
		msg.setDisposition(null);
		setHeaders(msg, fileOut);
		// The name puts the current time in milliseconds before the outgoing file name, e.g.
		// report.zip becomes <millis>_report.zip.eml.
		File file = new File(getRouteDirForExchange(getLocalOrg(), to),
				System.currentTimeMillis() + "_" + fileOut.getName() + EML_FILE_EXTENSION);
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// The stream is closed in finally, so the file handle is released even when writing
			// throws.
			new MNSMimeMessage(msg).writeTo(os);
		} finally {
			os.close();
		}
	}

	/**
	 * Письма корреспондента из точки обмена: вложения - в папку приема (с X-Message-ID письма в
	 * MNSReceiveFiles), файл письма удаляется.
	 */
	@Override
	protected void receiveFiles(Org externalOrg) throws Exception {
		// Each available abonent is treated as a sender; getRouteDirForExchange creates its folder
		// toward the local organization if needed, so listFiles normally gets an existing
		// directory.
		for (Object abonent : availableAbonents) {
			Org from = (Org) abonent;
			File[] emls = getRouteDirForExchange(from, getLocalOrg()).listFiles(new OnlyFilesFilter());
			// getLocalRouteDir is inherited; mkdirs makes sure the receive folder exists before
			// any part is saved.
			File receiveDir = getLocalRouteDir(from, getLocalOrg());
			receiveDir.mkdirs();
			for (File eml : emls) {
				// Other plain files in the folder are skipped and left in place.
				if (!eml.getName().endsWith(EML_FILE_EXTENSION))
					continue;
				InputStream is = new BufferedInputStream(new FileInputStream(eml));
				try {
					// Parsed with a null session, which is enough to read headers and content from
					// the stream.
					MimeMessage message = new MimeMessage(null, is);
					// getHeader returns null when the header is missing; savePart then records
					// null as the message id.
					String[] xMessageID = message.getHeader("X-Message-ID");
					Object content = message.getContent();
					// A multipart message is saved part by part; a single-part message goes to
					// savePart as a whole and is saved only if it carries a file name.
					if (content instanceof Multipart) {
						for (int i = 0; i < ((Multipart) content).getCount(); i++)
							savePart(((Multipart) content).getBodyPart(i), receiveDir, from, xMessageID);
					} else {
						savePart(message, receiveDir, from, xMessageID);
					}
				} finally {
					is.close();
				}
				// Runs only after the stream is closed and all parts are saved; if saving throws,
				// the exception leaves the .eml in place, so it is read again on the next receive.
				eml.delete();
			}
		}
	}

	/** Вложение письма (часть с именем файла) - файл папки приема; имя берется без пути */
	private void savePart(Part part, File receiveDir, Org from, String[] xMessageID) throws Exception {
		String fileName = MNSUtils.decodeTextBase64(part.getFileName());
		// A null or empty decoded name means the part is not an attachment, so it is skipped.
		if (fileName == null || fileName.length() == 0)
			return;
		File file = new File(receiveDir, new File(fileName).getName());
		InputStream is = part.getInputStream();
		try {
			FileUtil.saveFile(file, is);
		} finally {
			is.close();
		}
		// Listeners are notified, and the name is stored with the first X-Message-ID value, only
		// after the file has been written.
		fireFileReceived(file, from, getLocalOrg());
		MNSUtils.insertFileNameReceive(file.getName(), xMessageID == null ? null : xMessageID[0]);
	}
}
