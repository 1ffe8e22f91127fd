/*
 * Builds outgoing exchange messages that carry one file as a base64 attachment with X-TAX headers,
 * and unpacks incoming messages into the local route directory. On the send path, getSendMessage
 * fills the headers through getSendFilesMessage and attaches the file. sendMessage then sets the
 * old-format headers and passes an MNSMimeMessage copy to the transport. On the receive path,
 * receiveFiles walks the parts through handlePart, which saves named attachments. Through
 * executeForHandlePart it also matches receipts to existing documents and updates their state.
 * hasAttach and subj are per-message fields that receiveFiles resets and the later helpers read,
 * so one instance handles one message at a time.
 */
package com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.OldFormatUtils;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.si.transport.smtp.MNSMimeMessage;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.StreamPump;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class MNSJavaMailTransportPriretecReport_OldFormat {

	protected MNSJavaMailAccessContext190R mnsAccessContext;

    private final static String ATTR_OK_MESSAGE_PATTERN = "принят: {0}";
    private final static String ATTR_ERR_MESSAGE_PATTERN = "НЕ принят: {0}";

    private final static String ATTR_APPLICATION_NAME = ExchangeUtil.getNameProgram();
    /**
     * Set by handlePart whenever a part has a non-empty file name. receiveFiles uses it to tell
     * messages without any named part apart from the rest.
     */
    private boolean hasAttach;
    /**
     * Subject of the message currently being received. executeForHandlePart compares it against
     * the accepted/rejected patterns, and setStateFromExistDoc stores it with the new state.
     */
    private String subj = "";
    public static String TRANSPORT_NAME = "JavaMailToEMail";

    public final static String
			ATTR_X_MESSAGE_ID = "X-Message-ID",
			ATTR_MESSAGE_ID = "Message-ID",
			ATTR_X_MAILER = "X-Mailer",
			VALUE_X_MAILER = "GNIVC Courier Corporation";

	/**
	 * Replaces the whole message body with the file, so the message becomes a single-part message.
	 * saveChanges refreshes the derived headers after the data handler changes.
	 */
	protected void attachFileToMessage(File file, Message msg) throws   MessagingException {
		msg.setDataHandler(new DataHandler(new FileDataSource(file)));
        msg.setFileName(file.getName());
        msg.saveChanges();
	}

	public Message getSendMessage(LocalOrg localOrg, Org to, File file, Message message) throws Exception {
        try {
        	String fileName = file.getName();
        	// The subject pattern comes from the file-name rules at level 2. Its {0} is replaced
        	// by the file name and its {1} by the original parent file name. A missing or empty
        	// pattern stops the send.
        	String subject = MNSDocumentPropertyOldFormat.getSubjectByFileName(fileName, 2);
        	if ((subject == null) || subject.length()==0) {
    			throw new Exception("Не указана тема сообщения для " + fileName);
    		}
        	Message msg = getSendFilesMessage(localOrg, to // пока получатель.
                , MessageFormat.format(subject,(Object[]) new String[] {fileName, MNSDocumentPropertyOldFormat.getOriginalFileNameParent(fileName) })
                ,fileName, message);
        	attachFileToMessage(file, msg);
        	return msg;
		} catch (Exception ex) {
			Log.error("Ошибка при отправке файлов для " + to.getName(),ex);
			// The failure is logged with the recipient's name and then rethrown, so the caller
			// still sees the original exception.
			throw ex;
		}
	}

	public void sendMessage(Message msg, Org to, Transport mnsTranport, File fileOut, LocalOrg localOrg) throws Exception {
    	msg.saveChanges();
        // saveChanges runs first because it recomputes headers. The old-format headers set
        // afterwards, such as Content-Type and Content-Transfer-Encoding, must not be overwritten
        // by it.
        setHeadersOldFormat(msg,fileOut);
        if (MNSUtils.isDebug) {
	        // запись в файл
	        writeMessageToFile(msg,"TMP/MessageOut.eml");
        }
        // The wrapped copy is the one sent, and its recipients are read from that copy.
        Message newMsg = new MNSMimeMessage(msg);
        mnsTranport.sendMessage(newMsg, newMsg.getAllRecipients());
	}

	protected void setHeadersOldFormat(Message msg, File file) throws MessagingException, IOException {
        String fileName = file.getName();
        // Clearing the disposition first drops any filename parameter left over from
        // attachFileToMessage, before the encoded one is written.
        msg.setDisposition(null);
        msg.setDisposition("attachment; filename=\""+CommonUtils.encodeTextForMessage(fileName)+"\"");
        msg.setHeader("Content-Type", "application/octet-stream; name=\""+CommonUtils.encodeTextForMessage(fileName)+"\"");
        msg.removeHeader("Content-Transfer-Encoding");
        msg.setHeader("Content-Transfer-Encoding", "base64");
        // Message-ID is regenerated on every send. X-Message-ID is only filled in when
        // getSendFilesMessage did not already set it.
        setMessageID(msg);
        /* расчитать размер файла, записаного в виде base64 (будет отличаться от фактического) */
        int sizeRead;
        int size = 0;
        byte[] buff = new byte[512];
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            while ((sizeRead = in.read(buff)) != -1) {
                size += sizeRead;
            }
            // This rounds the raw byte count up to a multiple of 4, so a 10-byte file gives 12 and
            // a 12-byte file stays 12. An empty file gives 0.
            while (size % 4 != 0) {
                size++;
            }
        } finally {
            in.close();
        }
        // Content-Length receives the rounded byte count computed above from the file on disk, not
        // from the message body.
        msg.setHeader("Content-Length", Integer.toString(size));
    }

	/**
	 * Splits a ';'-separated list and resolves each trimmed name against dir. StringTokenizer
	 * never yields empty tokens, so reading the last character is always in range. Names that
	 * become empty after removing the line break are skipped.
	 */
	protected void fillFileList(String content, List<File> files, File dir) {
        StringTokenizer st = new StringTokenizer(content, ";");
        while (st.hasMoreTokens()) {
            String fn = st.nextToken();
            char c = fn.charAt(fn.length() - 1);
            // A trailing '\n' is dropped together with a preceding '\r', so "a.txt\r\n" becomes "a.txt".
            if (c == '\n') {
                int len = fn.length() - (fn.endsWith("\r\n") ? 2 : 1);
                char[] chrs = new char[len];
                fn.getChars(0, len, chrs, 0);
                fn = new String(chrs);
            }
            if (fn.length() != 0) {
                files.add(new File(dir, fn.trim()));
            }
        }
    }

    protected void setMessageID(Message msg) throws MessagingException {
    	StringBuffer messageID = new StringBuffer(40);
    	// The number is the identity hash of this buffer object, combined with the current time
    	// and TRANSPORT_NAME, for example <12345.1000.JavaMailToEMail>.
    	messageID.append('<').append(messageID.hashCode()).append('.');
    	messageID.append(System.currentTimeMillis()).append('.').append(TRANSPORT_NAME).append(">");
    	msg.setHeader(ATTR_MESSAGE_ID, messageID.toString());
    	// An existing non-empty X-Message-ID is kept. A message that got one from the receive log
    	// therefore keeps it, and only the others reuse the new Message-ID.
    	String xMessageID =  msg.getHeader(ATTR_X_MESSAGE_ID)!=null? msg.getHeader(ATTR_X_MESSAGE_ID)[0] : null;
    	if (xMessageID == null || xMessageID.length()==0) {
    		msg.setHeader(ATTR_X_MESSAGE_ID, messageID.toString());
    	}
    }

	/**
	 * Fills headers on the given message and returns that same object. Each X-TAX pattern is
	 * formatted with {0} set to "" and {1} set to the value: the sender INN from the local system
	 * name, the document type code, or the recipient system name.
	 */
	protected Message getSendFilesMessage(LocalOrg localOrg, Org to, String subject, String fileName, Message message) throws Exception {
        String xTaxType = MNSDocumentPropertyOldFormat.getMail_X_TAX_TYPE_By_FileName(fileName, 2);
        String xTaxSender = MNSDocumentPropertyOldFormat.getMail_X_TAX_SENDER_By_FileName(fileName, 2);
        String xTaxReceiver = MNSDocumentPropertyOldFormat.getMail_X_TAX_RECEIVER_By_FileName(fileName, 2);

        Object[] xTaxSenderObject = new Object[] {"", MNSUtils.getInnBySystemName(localOrg.getSystemName())};
        Object[] xTaxTypeObject = new Object[] { "", OldFormatUtils.getXTaxTypeFromDocByFileName(fileName, to)};
        Object[] xTaxReceiverObject = new Object[] { "", to.getSystemName()};
        
  
        // тема
        message.setSubject(CommonUtils.encodeTextForMessage(subject));
        // Message ID
       
        String origFileName = MNSDocumentPropertyOldFormat.getOriginalFileName(fileName, 2);
		// The X-Message-ID recorded when the original file was received is looked up first by the
		// level-2 original file name. If that finds nothing, it is looked up by the file name
		// without its extension. If both lookups fail, no header is set here.
		String xMessageID =  OldFormatUtils.getReceiveMessageIDByFileName(origFileName);
		if (xMessageID != null &&  xMessageID.length()>0) {
		       message.setHeader(ATTR_X_MESSAGE_ID, xMessageID);
		} else {
			 origFileName = MNSUtils.getFileNameWithoutExtention(fileName);
			 xMessageID =  OldFormatUtils.getReceiveMessageIDByFileName(origFileName);
			if (xMessageID != null &&  xMessageID.length()>0) {
			    message.setHeader(ATTR_X_MESSAGE_ID, xMessageID);
			}			
		}
        // ИНН - инн отправителя
        message.setHeader("X-TAX-Sender",  CommonUtils.encodeTextForMessage(MessageFormat.format(xTaxSender,xTaxSenderObject)));
        // Код документа
        message.setHeader("X-TAX-Type",  CommonUtils.encodeTextForMessage(MessageFormat.format(xTaxType,xTaxTypeObject)));
        // ИНН получателя
        message.setHeader("X-TAX-Receiver",  CommonUtils.encodeTextForMessage(MessageFormat.format(xTaxReceiver,xTaxReceiverObject)));
        // Название системы источника документа
        message.setHeader("X-TAX-System", CommonUtils.encodeTextForMessage(ATTR_APPLICATION_NAME));
        // Название почтовой программы
        message.setHeader(ATTR_X_MAILER, VALUE_X_MAILER);
       
        return message;
    }

	/**
	 * Rewrites the array in place. Each entry keeps its address, but its personal name is replaced
	 * with the encoded organisation name. The same array is returned.
	 */
	protected InternetAddress[] getInternetAddressesFromCoding(InternetAddress[] adresses, Org org) throws UnsupportedEncodingException {
        for (int i = 0; i < adresses.length; i++) {
            InternetAddress addr = adresses[i];
            addr = new InternetAddress(addr.getAddress(), CommonUtils.encodeTextForMessage(org.getName()));
            adresses[i] = addr;
        }
        return adresses;
    }

	protected void writeMessageToFile(Message msg, String pathname) throws IOException, MessagingException {
        File  fil = new File(pathname);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(fil));
        try {
            msg.writeTo(bos);
        } finally {
            bos.close();
        }
    }

	/**
	 * Сохраняет вложения письма в локальный каталог маршрута.
	 * При ошибке предлагает удалить письмо с сервера;
	 * письмо без вложений помечается на удаление.
	 */
    public File receiveFiles(Component parentComponent, Message message, LocalOrg localOrg, Org from) throws Exception {
        // Reset for every message, since handlePart only ever sets it to true.
        hasAttach = false;
        if (MNSUtils.isDebug) {
            writeMessageToFile(message, "TMP/MessageIn.eml");
        }
        File file = null;
        // Set when the user keeps a message whose receive failed, so it stays on the server.
        boolean kept = false;
        subj = message.getSubject();
        // Attachments are saved under the route directory for this sender and local organisation.
        // handlePart refuses any name that resolves outside it.
        File receiveDir = TransportAdapter.getLocalRouteDir(from, localOrg);

        try {
            Object content = message.getContent();
            if (content instanceof Multipart) {
                handleMultipart((Multipart) content, receiveDir, message);
            } else {
                // Only a single-part message returns its saved file. For a multipart message, the
                // result stays null even when parts were saved.
                file = handlePart(message, receiveDir, message);
            }
        }   catch (Exception ex) {
            // showConfirmDialog returns 0 for OK. Choosing OK flags the message deleted and
            // removes the file it carried; Cancel leaves it on the server.
            if (JOptionPane.showConfirmDialog(parentComponent, new StringBuffer(
                    "ВНИМАНИЕ! При приеме документов от ").append(from.getName()).
                    append(", произошла ошибка!\n").append(
                    ex.getMessage()).append("\n\nУдалить это сообщение с сервера ?").
                    toString(), "ВНИМАНИЕ!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == 0) {
                message.setFlag(Flags.Flag.DELETED, true);
                // удаление файла, пришедшего в этом сообщении
                String delName = getFileNameFromContent(message);
                if (delName != null) {
                File delFile = new File(receiveDir,delName);
                if (!isInsideDir(receiveDir, delFile) || !delFile.delete()) {
                    Log.error("Ошибка при удалении не принятого документа, на не отправляемый документ! " + delFile.getPath());
                }
                }
                Log.warn("Сообщение от " + message.getFrom()[0].toString() +
                         ", Тема: " + subj + " УДАЛЕНО из почтового ящика! ");
            } else {
                kept = true;
                Log.warn("Сообщение от " + message.getFrom()[0].toString() + ", Тема: " + subj + " НЕ УДАЛЕНО из почтового ящика! ");
            }
            Log.error("Ошибка при получении писем для " + from.getName(), ex);
        } catch (OutOfMemoryError ex) {
            Log.error("Ошибка при обработке письма от " + from.getName() +
                      ", тема: " + subj, ex);
        }

        // This also runs after an out-of-memory receive, and after a failed one that the user chose
        // to delete: a message with no named part becomes a warning document and is flagged deleted.
        if (!hasAttach && !kept) {
            OldFormatUtils.createWarningDocByMessage(from,localOrg , message, getBodyMessage(message));
        message.setFlag(Flags.Flag.DELETED,true);
        }
        return file;
    }

    /**
     * Returns the decoded file name of the message, or of its last part for multipart content. It
     * returns "" if content reading runs out of memory before any name is assigned.
     */
    protected String getFileNameFromContent(Message message)
                                throws MessagingException, IOException {
        String retValue = "";
        try {
            Object content = message.getContent();
            if (content instanceof Multipart) {
                Multipart multipart = (Multipart)content;
                int n = multipart.getCount();
                for (int i = 0; i < n; i++) {
                    retValue = MNSUtils.decodeTextBase64(multipart.getBodyPart(i).getFileName());
                }
            } else {
                retValue = MNSUtils.decodeTextBase64(message.getFileName());
            }
        } catch (OutOfMemoryError ex) {
            Log.error("Ошибка при обработке письма от " + message.getFrom()[0] + ", тема " + message.getSubject(), ex);
        }
        return retValue;
    }

    protected void handleMultipart(Multipart multipart, File receiveDir, Message message) throws Exception {
        int n = multipart.getCount();
        for (int i = 0; i < n; i++) {
            handlePart(multipart.getBodyPart(i), receiveDir, message);
        }
    }
   
    /**
     * Decodes the part's file name and always closes its stream. Parts without a name are ignored
     * and return null. A named part sets hasAttach. It is saved only when its disposition is
     * attachment or inline, but it is handed to executeForHandlePart in either case.
     */
    protected File handlePart(Part part, File receiveDir, Message message) throws Exception {
        String fileName = MNSUtils.decodeTextBase64(part.getFileName());
        InputStream is = part.getInputStream();
        File file = null;
        try {
            if ((fileName != null) && (fileName.length() > 0)) {
                hasAttach = true;
                String disposition = part.getDisposition();
                if (Part.ATTACHMENT.equalsIgnoreCase(disposition) ||
                    Part.INLINE.equalsIgnoreCase(disposition)) {
                    // X-Message-ID is preferred. The message's Message-ID is used when the header
                    // is absent, and the chosen ID is recorded against the file name before
                    // saving.
                    String xMessageID =  (message.getHeader(ATTR_X_MESSAGE_ID)==null)?null : message.getHeader(ATTR_X_MESSAGE_ID)[0] ;
                	if (xMessageID == null) {
                		xMessageID =  message.getHeader(ATTR_MESSAGE_ID)[0] ;
                	}
                    file = new File(receiveDir, fileName);
                    // Checked before anything is recorded or written, so a name such as ../x is
                    // rejected without touching the receive log or the disk.
                    if (!isInsideDir(receiveDir, file)) {
                        throw new IOException("Недопустимое имя файла вложения: " + fileName);
                    }
                    OldFormatUtils.insertFileNameReceive(fileName, xMessageID);
                    saveFile(file, is);

                }
                executeForHandlePart( fileName,  message);
            }
        } finally {
            is.close();
        }

        return file;

    }

    /**
     * Compares canonical paths, with a separator appended to the base, so /in/ab is not treated as
     * inside /in/a. Any IOException while resolving paths counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Treats the file as a receipt for a previously sent document. It finds the original by its
     * level-1 original file name, derives accepted/rejected from the subject, updates the document
     * state, and stores the sent date in the extended attributes.
     */
    private void executeForHandlePart(String fileName, Message message) throws Exception {
    	if ((fileName != null) && (fileName.length() > 0)) {
        	// статус по теме письма:
        	// 0- не определен
        	// 1- принят
        	// 2- не принят
            String originalFileName = MNSDocumentPropertyOldFormat.getOriginalFileName(fileName, 1);

            String okMessageSubj = MessageFormat.format(ATTR_OK_MESSAGE_PATTERN, originalFileName);
            String errMessageSubj = MessageFormat.format(ATTR_ERR_MESSAGE_PATTERN, originalFileName);
            // A result of -1 means no matching document was found.
            int docId = OldFormatUtils.getDocIdFromExtendedDocAttributesByFileName(originalFileName,true);

            String messID=message.getHeader(ATTR_MESSAGE_ID)[0];
            String xMessID=(message.getHeader(ATTR_X_MESSAGE_ID)==null)?null : message.getHeader(ATTR_X_MESSAGE_ID)[0];

            // A receipt with no matching document is an error. The exceptions are messages whose
            // Message-ID equals their X-Message-ID and files whose upper-cased original name
            // starts with one of the listed prefixes.
            if (docId==-1 && !(messID.equals(xMessID)) && !(originalFileName.toUpperCase().startsWith("P")) && !(originalFileName.toUpperCase().startsWith("UU")) &&
               !(originalFileName.toUpperCase().startsWith("IU_AT")) && !(originalFileName.toUpperCase().startsWith("IU_PN")) &&
               !(originalFileName.toUpperCase().startsWith("IU_SP")) && !(originalFileName.toUpperCase().startsWith("IU_VO")) &&
               !(originalFileName.toUpperCase().startsWith("NO_NP")) && !(originalFileName.toUpperCase().startsWith("NO_OTU")) &&
               !(originalFileName.toUpperCase().startsWith("NP_NPNO")) && !(originalFileName.toUpperCase().startsWith("NP_PT")) &&
               !(originalFileName.toUpperCase().startsWith("IV")) && !(originalFileName.toUpperCase().startsWith("ПРОТ")) &&
               !(originalFileName.toUpperCase().startsWith("IU_SPKR")) && !(originalFileName.toUpperCase().startsWith("IU_AKTSV")) &&
               !(originalFileName.toUpperCase().startsWith("UVOT"))
               ) throw new Exception("Не найден исходный документ " + originalFileName + ", для которого пришла квитанция !");

            int messageStatus = 0;
            if (subj.endsWith(okMessageSubj)) {
            	messageStatus = 1;
            }
            // This check must stay after the accepted one. A subject ending in "НЕ принят: name"
            // also ends in "принят: name", so it first gets status 1 and is then corrected to 2.
            if (subj.endsWith(errMessageSubj)) {
            	messageStatus = 2;
            }
            if (messageStatus>0) {
            	// State changes only when the subject matched a pattern. Status 0 still records
            	// the sent date below.
            	setStateFromExistDoc(docId, originalFileName, (messageStatus==1)? true : false);
            }
            Date date = message.getSentDate();
            /* в расширеных аттрибутах */
            OldFormatUtils.updateExtendedDocAttributesFromDate(originalFileName,
            		MNSDocumentPropertyOldFormat.getFieldNameForExtendedDocAttributes(fileName, 1)
            			, date);
		}

    }

    /**
     * Sets the document's state, with the message subject as the note. In the accepted case, the
     * state id is parsed from element 13 of the file-name property row. It copies that state to
     * each linked document that can be sent and belongs to the current session organisation. Every
     * changed document is then registered in the cache again.
     */
    private void setStateFromExistDoc(int docId, String fileName, boolean okStatus) throws Exception {
    	Object[] obj = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(fileName,1);
        // найти существует - для обновления данных.
        Doc doc = MNSUtils.getDocById(docId);
        DocState docState;
        if (okStatus) {
        	docState = MNSDocState.fromId(Integer.parseInt((String) obj[13]));
        }
        else {
    		docState = MNSDocState.fromId(4002);
        }
        	doc.setState(docState, subj);


        List<Link> linkList = doc.getContent().getLinkList();
        for (Link link : linkList) {
			// Null links and links without a target document are skipped, so broken entries in the
			// list do not stop the update.
			if (link == null) continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null) continue;
			if (linkDoc.getType().canBeSended()) {
				if (Session.getSession().getCurrentOrg().equals(linkDoc.getOrg())) {
					linkDoc.setState(docState, subj);
					DocumentFactory.getInstance().registerDocumentInCache(linkDoc);
				}
			}
		}

        DocumentFactory.getInstance().registerDocumentInCache(doc);
	}

    /**
     * Returns the text of the body, used for the warning document created when a message has no
     * named attachments. In a multipart message, it reads the first part without a file name. If
     * every part is named, it reads the last part instead.
     */
    private String getBodyMessage(Message message) throws IOException,
            MessagingException {
        Object content = message.getContent();
        InputStream is = null;
        if (content instanceof Multipart) {
            int n = ((Multipart)content).getCount();
            for (int i = 0; i < n; i++) {
                Part part = ((Multipart)content).getBodyPart(i);
                String fileName = MNSUtils.decodeTextBase64(part.
                        getFileName());
                is = part.getInputStream();
                if ((fileName == null) || (fileName.length() <= 0)) {
                    break;
                }
            }
        } else {
            is = message.getInputStream();
        }
        // This is null only for a multipart message with no parts. In that case the body text is
        // empty.
        if (is == null) {
        	return "";
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer(is.available());
        try {
            // Reads line by line until the end of the stream.
            String line;
            // Each line, including the last, is followed by "\n", whatever the original line
            // ending was.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } finally {
            br.close();
            is.close();
        }
        return sb.toString();
    }

    /**
     * Copies the whole input into the file, creating or overwriting it. The input stream is left
     * open for the caller, who closes it, as handlePart does.
     */
    protected void saveFile(File file, InputStream input) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(file));
        try {
            StreamPump.pumpStreams(input,bos);
        } finally {
            bos.flush();
            bos.close();
        }
    }

   

    /**
     * Appends the value and a newline to TMP\log.txt relative to the working directory, using the
     * platform default encoding.
     */
    protected void toLog(String value) throws IOException {
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(new File("TMP\\log.txt"),true));
        os.write(value.getBytes());
        os.write("\n".getBytes());
        os.close();

    }


}
