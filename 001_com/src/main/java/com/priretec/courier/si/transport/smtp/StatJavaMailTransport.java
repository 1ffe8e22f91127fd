/*
 * Exchanges zipped packet files as e-mail attachments through a JavaMail helper built in connect,
 * which must run before any send or receive because the helper and the mailIn and mailOut
 * directories are set there. Sending walks the route directory for one recipient and then the
 * registered outgoing directory, wraps each file in a single-attachment message, sends it, deletes
 * the file and closes the connection in a finally block. Receiving reads every server message,
 * maps the sender address to an external org, saves attachments into a route directory or mailIn,
 * unzips the packet, checks its description and deletes the message only on success. The mess
 * field carries the message being received so getFileNameFromContent can read its file name.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.DUNTransport;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.courier.si.transport.TransportUtils;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.CFile;
import com.priretec.util.EDBException;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;
import com.sun.mail.pop3.POP3Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.swing.JOptionPane;

import ru.priretec.core.GUID;

public class StatJavaMailTransport extends DUNTransport<StatJavaMailAccessContext> {
    /**
     * Built in connect and registered as a transport listener; disconnect removes it again.
     */
    protected StatJavaMailHelper javaMailHelper;
    /**
     * Directory for received packets addressed to other orgs and for error-document copies made by
     * createErrorDoc.
     */
    private File mailIn;
    /**
     * Directory of registered outgoing packets, whose recipient is taken from each file name
     * rather than the org passed to sendFiles.
     */
    private File mailOut;
    /**
     * Message currently being received; getFileNameFromContent reads it for non-multipart content,
     * so it is set before that call.
     */
    private Message mess;
    private String subject = "ReSign: Stat";
    private String xMailer = "Priretec Mail";

    @Override
    public StatJavaMailAccessContext getDefaultContext() {
        // A fresh context with defaults each time, not linked to any open connection.
        StatJavaMailAccessContext ac = new StatJavaMailAccessContext();
        ac.setDefaults();
        return ac;
    }

    @Override
    public void connect(TransportNetwork transportNetwork, LocalOrg org, Collection<ExternalOrg> abonents, StatJavaMailAccessContext javaMailAccessContext, String transportPassword) throws Exception {
        super.connect(transportNetwork, org, abonents, javaMailAccessContext, transportPassword);
        network = transportNetwork;
        // Built from the inherited context and password fields, so it is created only after
        // super.connect.
        javaMailHelper = new StatJavaMailHelper(context, transportNetwork, password);
        addTransportListener(javaMailHelper);
        mailIn = context.getMailIn();
        mailOut = context.getMailOut();
    }

    public void sendFiles(Org to) throws Exception {
        Transport tranport = javaMailHelper.getTransport();
        boolean isFineSend = true;
        try {
            // A null transport skips connecting; sending still goes ahead because sendMessage uses
            // the static Transport.send.
            if (tranport != null && !tranport.isConnected()) {
                setProgressInfo(Messages.getString("JavaMailAccessContext.ConnectMsg", new Object[]{to}));
                tranport.connect();
            }
            try {
                File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
                File[] flist = senddir.listFiles(new OnlyFilesFilter());
                // The route-directory files all go to the given org and are not registered.
                isFineSend = sendFile(flist, to, tranport, false, false);
                //Реситрированные расхадные транспортные пакета
                flist = mailOut.listFiles(new OnlyFilesFilter());
                // Runs even when the first batch failed; &= keeps any earlier false.
                isFineSend &= sendFile(flist, to, tranport, true, true);
            } catch (Exception ex) {
                Msg.message(Msg.WARNING,"Ошибка при отправке файлов для " + to.getName());
                Msg.logStackTrace(ex);
                throw ex;
            }
        } finally {
            // Cleanup runs even when sending threw, so the connection never outlives the call.
            if (tranport != null && tranport.isConnected()) {
                javaMailHelper.disconnect();
                tranport.close();
            }
        }
        // Per-file failures are only logged inside sendFile; they become one exception here, after
        // the connection is closed.
        if (!isFineSend)
            throw new Exception("Произошли ошибки при отправке сообщений!\nОшибки сохранены в лог файл!");
    }

    public boolean sendFile(File[] flist, Org to, Transport tranport, boolean isRegisterFile, boolean isExternalOrgFromFileName) {
        boolean isFineSend = true;
        // A null list (missing or unreadable directory) counts as success with nothing sent.
        if (flist == null)
            return true;
        getProgressIndicator().setSize(flist.length);
        Object[] args;
        // args[0] is the 1-based position and args[1] the total, filled into the progress message
        // pattern.
        args = new Object[]{null, flist.length};
        for (int i = 0; i < flist.length; i++) {
            File file = flist[i];
            try {
                Message msg = null;
                if (isExternalOrgFromFileName) {
                    // the recipient's system name is the third '_'-separated field of the file name
                    int firstSep, twoSep, threeSep;
                    String fileName = file.getName();
                    // Example: "a_b_ORG_1.zip" gives firstSep 1, twoSep 3, threeSep 7, so the name
                    // looked up is "ORG". With exactly two underscores threeSep is -1, substring
                    // throws, and the file is kept and counted as failed.
                    firstSep = fileName.indexOf('_');
                    twoSep = fileName.indexOf('_', firstSep + 1);
                    threeSep = fileName.indexOf('_', twoSep + 1);
                    Org toOrgFromFileName = Session.getCoreManager().getOrgManager().getOrgBySystemName(fileName.substring(twoSep + 1, threeSep));
                    msg = getSendFilesMessage(toOrgFromFileName, subject, file);
                } else
                    msg = getSendFilesMessage(to, subject, file);
                args[0] = Integer.valueOf(i + 1);
                setProgressInfo(Messages.getString("JavaMailAccessContext.OutMsgPattern", args));
                // The attachment replaces any content the helper put on the message.
                attachFileToMessage(file, msg);
                sendMessage(msg);
                fireFileSended(file, getLocalOrg(), to);
                //Удалять файлы после отправки
                if (!file.delete())
                    Msg.logMessage("Ошибка при удалении файла " + file.getPath() + " из коммуникационного каталога !");
                if (isRegisterFile)
                    TransportUtils.registerPacket(new Date(), file.getName(), TransportUtils.getSenderByFileName(file.getName()).getSystemName(), tranport.getURLName().toString());
            } catch (Exception ex) {
                // One bad file does not stop the batch; the loop goes on to the next file.
                isFineSend = false;
                Msg.message(Msg.WARNING,"Ошибка при отправке письма для " + to.getName());
                Msg.logStackTrace(ex);
            }
            getProgressIndicator().setProgress(i + 1);
            // Runs after every file, failed or not, so cancelling takes effect between files.
            checkIfCancelled();
        }
        return isFineSend;
    }

    protected void handleMultipart(Multipart multipart, File receiveDir, Org from, boolean isFireFileReceived) throws Exception {
        int n = multipart.getCount();
        // Parts are handled in order, each saved on its own; a nested multipart is not unpacked.
        for (int i = 0; i < n; i++) handlePart(multipart.getBodyPart(i), receiveDir, from, isFireFileReceived);
    }

    protected void handlePart(Part part, File receiveDir, Org from, boolean isFireFileReceived) throws Exception {
        // The name is decoded before the check below, so the guard sees the final path.
        String fileName = StatUtils.decodeTextBase64(part.getFileName());
        InputStream is = part.getInputStream();
        // Parts without a file name, or with a disposition other than attachment or inline, are
        // skipped silently.
        if (fileName != null && fileName.length() > 0) {
            String disposition = part.getDisposition();
            if ("attachment".equalsIgnoreCase(disposition) || "inline".equalsIgnoreCase(disposition)) {
                File file = new File(receiveDir, fileName);
                // Rejects names such as "../x" that resolve outside receiveDir; the whole message
                // then fails in receiveFiles.
                if (!isInsideDir(receiveDir, file))
                    throw new IOException("Недопустимое имя файла вложения: " + fileName);
                StatUtils.saveFile(file, is);
                // Received events fire only for packets addressed to the local org.
                if (isFireFileReceived)
                    fireFileReceived(file, from, getLocalOrg());
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended so a sibling such as "/data/in2/a" does not pass for base
        // "/data/in"; the directory itself also fails because its path lacks the trailing
        // separator.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    protected void attachFileToMessage(File file, Message msg) throws MessagingException {
        MimeBodyPart mbp;
        Multipart mp;
        mbp = new MimeBodyPart();
        mbp.setDataHandler(new DataHandler(new FileDataSource(file)));
        mbp.setFileName(file.getName());
        // Clears any earlier disposition before the quoted-filename form is set.
        mbp.setDisposition(null);
        mbp.setDisposition("attachment; filename=\""+file.getName()+"\"");
        mbp.setHeader("Content-Type","application/x-zip-compressed; name=\"" + file.getName() +"\"" );
        // Each message carries exactly one body part, the file.
        mp = new StatMimeMultipart();
        mp.addBodyPart(mbp);
        msg.setContent(mp);

    }

    /**
     * Rebuilds each address from its bare address string, dropping any personal name; the passed
     * array is changed in place and returned.
     */
    protected InternetAddress[] getInternetAddressesFromCoding(InternetAddress[] adresses) throws Exception {
        for (int i = 0; i < adresses.length; i++) {
            InternetAddress addr = adresses[i];
            addr = new InternetAddress(addr.getAddress());
            adresses[i] = addr;
        }
        return  adresses;
    }

    protected Message getSendFilesMessage(Org to, String subject, File file) throws Exception {
        // The helper fills From and To from the org's addresses; this method then keeps only what
        // it needs.
        Message msg = javaMailHelper.getMessageObject(to, "");
        msg.setSubject(subject);
        InternetAddress[] adresses = (InternetAddress[])msg.getFrom();
        // A message with no sender address is refused before any header is rewritten.
        if (adresses == null || adresses.length == 0)
            throw new Exception("Нет ни одного совместимого адреса у " + getLocalOrg());
        adresses = getInternetAddressesFromCoding(adresses);
        msg.setFrom(null);
        // Only the first From address is kept, without a personal name.
        msg.setFrom(adresses[0]);
        adresses = (InternetAddress[])msg.getRecipients(Message.RecipientType.TO);
        if (adresses == null || adresses.length == 0)
            throw new Exception("Нет ни одного совместимого адреса у " + to);
        adresses = getInternetAddressesFromCoding(adresses);
        msg.setRecipients(Message.RecipientType.TO, null);
        msg.setRecipients(Message.RecipientType.TO, adresses);
        // Message-ID is a new GUID each time, while X-Stat-Message-ID is derived from the packet
        // file, so a resent packet keeps the second.
        msg.setHeader("Message-ID", "<"+GUID.createNew().plainUpcase()+"@STAT>");
        String xMessageID = getMessageID(file);
        msg.setHeader("X-Stat-Message-ID", xMessageID);
        msg.setHeader("X-Priority", "3");
        msg.setHeader("X-Mailer", xMailer);
        return msg;
    }

    protected Map<InternetAddress, Org>  getOrgsMap()  throws EDBException, AddressException {
        Map<InternetAddress, Org> retValue = new HashMap<InternetAddress, Org>();
        // Each external org contributes at most one address: the first network address it has on
        // this transport network.
        List<ExternalOrg> extOrgList = Session.getCoreManager().getOrgManager().getExternalOrgList();
        for (ExternalOrg org : extOrgList) {
            List<NetworkAddress> addrs = Session.getCoreManager().getNetworkManager().getListByOrgAndTransportNetwork(org, getTransportNetwork());
            if (addrs == null || addrs.size() == 0)
                continue;
            NetworkAddress networkAddres =  addrs.get(0);
            if (networkAddres == null)
                continue;
            // Two orgs sharing an address leave only the later one in the map.
            retValue.put(new InternetAddress(networkAddres.getAddress()), org);
        } //for
        return retValue;
    }

    protected Org getOrgFrom(Map<InternetAddress, Org> externalOrgMap, InternetAddress address) {
        // Null means the sender matches no external org's address.
        return externalOrgMap.get(address);
    }

    protected void receiveFiles(Org externalOrg) throws Exception {
        Object content = null;
        File receiveDir = null;
        // Counts messages for the progress label; it is incremented after the label is built.
        int countMessage = 1;
        Transport mnsTranport = javaMailHelper.getTransport();
        if (mnsTranport != null && !mnsTranport.isConnected()) {
            setProgressInfo(Messages.getString("JavaMailAccessContext.ConnectMsg", new Object[]{externalOrg}));
            mnsTranport.connect();
        }
        try {
            // Server messages are numbered from 1, so the loop runs 1 through allCountMessage.
            int allCountMessage = javaMailHelper.getMessageCount();
            setProgressInfo("Прием "+ allCountMessage + " документов ...");
            getProgressIndicator().setSize(allCountMessage);
            // Built once per call, so address changes made during receiving are not seen.
            Map<InternetAddress, Org> orgsMap = getOrgsMap();
            for (int i = 1; i <= allCountMessage; i++) {
                mess = javaMailHelper.getMessage(i);
                setProgressInfo("Прием "+ (countMessage++) + " из " + allCountMessage + " документов ...");
                getProgressIndicator().setProgress(countMessage);
                if (StatUtils.isDebug)
                    writeMessageToFile(mess, "TMP/MessageIn.eml");
                // Only the first From address identifies the sender.
                InternetAddress addr = (InternetAddress)mess.getFrom()[0];
                Org from1 = getOrgFrom(orgsMap, addr);
                if (from1 == null) {
                    // Messages from unknown senders are logged and left on the server, never
                    // deleted.
                    Msg.logMessage("ВНИМАНИЕ! В почтовом ящике находится письмо от ("+mess.getFrom()[0].toString()+
                            " Тема: " + mess.getSubject() + ") не адресаванное СОС!");
                } else {
                    receiveDir = TransportAdapter.getLocalRouteDir(from1, getLocalOrg());
                    try {
                        content = mess.getContent();
                        // The name comes from the last named part; the recipient is parsed from
                        // it.
                        String fileName = getFileNameFromContent(mess.getContent());
                        Org orgTo = TransportUtils.getRecepientByFileName(fileName);
                        // packets for other organizations go to the mailIn directory
                        receiveDir = orgTo.getSystemName().equalsIgnoreCase(getLocalOrg().getSystemName()) ? receiveDir : mailIn;
                        if (content instanceof Multipart) {
                            handleMultipart((Multipart) content, receiveDir, from1, orgTo.getSystemName().equalsIgnoreCase(getLocalOrg().getSystemName()));
                        } else {
                            handlePart(mess, receiveDir, from1, orgTo.getSystemName().equalsIgnoreCase(getLocalOrg().getSystemName()));
                        }
                        // Same path guard as handlePart, since this name is used to open the saved
                        // packet.
                        File file = new File(receiveDir, fileName);
                        if (!isInsideDir(receiveDir, file))
                            throw new IOException("Недопустимое имя файла вложения: " + fileName);

                        Org orgFrom = TransportUtils.getSenderByFileName(fileName);
                        Map<String, File> unzipFiles = TransportUtils.unzipPacket(file);

                        OpisPacket opisPacket = TransportUtils.getOpisPacket(unzipFiles);
                        // Packets for another org are archived and may get an operator
                        // confirmation; packets for the local org skip this.
                        if (!orgTo.getSystemName().equalsIgnoreCase(getLocalOrg().getSystemName())) {
                            // the message stays on the server when archiving fails
                            if (!TransportUtils.copyToArch(file, new Date(), orgFrom.getSystemName(), orgTo.getSystemName()))
                                continue;
                            if (opisPacket == null) {
                                Msg.logMessage("Отсутствует файл с описанием пакета, в пакете: " + file.getAbsolutePath());
                                throw new Exception("Отсутствует файл с описанием пакета, в пакете: " + file.getAbsolutePath());
                            }
                            createOperatorConfirmation(opisPacket, unzipFiles, file, orgFrom, orgTo, new Date());
                        }
                        if (opisPacket == null) {
                            Msg.logMessage("Отсутствует файл с описанием пакета, в пакете: " + file.getAbsolutePath());
                            throw new Exception("Отсутствует файл с описанием пакета, в пакете: " + file.getAbsolutePath());
                        }
                        // Error packets are copied back towards the respondent after the local
                        // handling above.
                        if (opisPacket.getExchangeType().equalsIgnoreCase(ExchangeUtil.TAG_TRANSACTION_TYPE_ERROR))
                            createErrorDoc(opisPacket,  unzipFiles, file, orgFrom, orgTo, new Date());
                        // Reached only when every step succeeded.
                        deleteMessage(mess);
                    } catch (Exception ex) {
                        // The loop blocks on this dialog; OK deletes the saved file and the
                        // message, Cancel leaves both.
                        if (JOptionPane.showConfirmDialog(getProgressIndicator().getParentComponent(), "ВНИМАНИЕ! При приеме документов от " + from1.getName() + ", произошла ошибка!\n" + ex.getMessage() +  "\n\nУдалить это сообщение с сервера ?",
                                "ВНИМАНИЕ!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.OK_OPTION) {
                            String fileName = getFileNameFromContent(mess.getContent());
                            File delFile = new File(receiveDir, fileName);
                            if (!isInsideDir(receiveDir, delFile) || !delFile.delete())
                                Msg.message(Msg.WARNING, "Ошибка при удалении не принятого документа, на не отправляемый документ! " + delFile.getPath());
                            deleteMessage(mess);
                            Msg.message(Msg.WARNING, "Сообщение от " + mess.getFrom()[0].toString() + ", Тема: " + mess.getSubject() +
                                    " УДАЛЕНО из почтового ящика! ");
                        } else
                            Msg.message(Msg.WARNING, "Сообщение от " + mess.getFrom()[0].toString() + ", Тема: " + mess.getSubject() +
                                    " НЕ УДАЛЕНО из почтового ящика! ");
                        Msg.message(Msg.WARNING, "Ошибка при получении писем для " + from1.getName());
                        Msg.logStackTrace(ex);
                    }
                    // Runs after each message from a known sender; a cancel exception leaves the
                    // loop and the finally block closes the connection.
                    checkIfCancelled();
                }
            }
        } finally {
            if (mnsTranport != null && mnsTranport.isConnected()) {
                javaMailHelper.disconnect();
                mnsTranport.close();
            }
        }
    }

    protected String getFileNameFromContent(Object content) throws MessagingException, UnsupportedEncodingException {
        String retValue = "";
        if (content instanceof Multipart) {
            Multipart multipart = (Multipart) content;
            int n = multipart.getCount();

            // Each pass overwrites retValue, so the last part's name wins; a multipart with no
            // parts yields "".
            for (int i = 0; i < n; i++)
                retValue = StatUtils.decodeTextBase64(multipart.getBodyPart(i).getFileName());
            return retValue;
        }
        // Reads the mess field, not the content argument, so it is only meaningful during
        // receiveFiles.
        retValue = StatUtils.decodeTextBase64(mess.getFileName());
        return retValue;
    }

    protected void deleteMessage(Message mess) throws MessagingException {
        // The cast below accepts only POP3 messages; any other kind throws ClassCastException.
        mess.setFlag(Flags.Flag.DELETED, true);
        ((POP3Message)mess).invalidate(true);
    }

    protected void writeMessageToFile(Message msg, String pathname) throws IOException, MessagingException {
        // A relative path, resolved against the working directory; an existing file is
        // overwritten.
        File fil = new File(pathname);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fil));
        try {
            msg.writeTo(bos);
        } finally {
            bos.close();
        }
    }

    protected void sendMessage(Message msg) throws Exception {
        // saveChanges runs first so the debug copy and the wrapper see the final headers.
        msg.saveChanges();
        if (StatUtils.isDebug)
            writeMessageToFile(msg, "TMP/MessageOut.eml");
        Message newMsg = new StatMimeMessage(msg);
        // The static send opens its own connection from the message's session rather than using
        // the helper's transport.
        Transport.send(newMsg);

    }

    protected String getMessageID(File file) throws Exception {
        // Wrapped in angle brackets with the "@STAT" domain, the same form as Message-ID.
        return "<" + StatMessageID2EMail.getMessageIDByPacket(file) + "@STAT>";
    }

    public void createOperatorConfirmation(OpisPacket opisPacket, Map<String, File>unzipFiles, File file, Org orgFrom, Org orgTo, Date date) throws Exception {
        // Only two combinations yield a confirmation: the text type with the mail transaction, or
        // the to-SOS type used for both fields.
        if (opisPacket.getExchangeType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TOGS_TYPE) && opisPacket.getTransactionType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TRANSACTION_TYPE_MAIL) ||
            opisPacket.getExchangeType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TOGS_TO_SOS_TYPE) && opisPacket.getTransactionType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TOGS_TO_SOS_TYPE)) {
            File operatorConfirmation = TransportUtils.getDocumentsOperatorConfirmation(opisPacket, unzipFiles);
            TransportUtils.createAnsverDoc(operatorConfirmation, opisPacket);
        }
    }

    public void createErrorDoc(OpisPacket opisPacket, Map<String, File>unzipFiles, File file, Org orgFrom, Org orgTo, Date date) throws Exception {

        // The respondent is the sender named in a non-error description among the unpacked files.
        Org respOrgTo = getExternalOrgTo(unzipFiles);
        if (respOrgTo == null) {
            Msg.logMessage("Ошибка формирования описанияОшибки для Респондента, для пакета: " + file.getName());
            throw new Exception("Ошибка формирования описанияОшибки для Респондента, для пакета: " + file.getName());
        }

        TransportUtils.registerPacket(date, file.getName(), orgFrom.getSystemName(), orgTo.getSystemName());
        // Every match of the recipient's system name is replaced, read as a regular expression:
        // "a_b_ORGA_1.zip" with recipient ORGA and respondent ORGB becomes "a_b_ORGB_1.zip".
        File newfile = new File(mailIn, file.getName().replaceAll(orgTo.getSystemName(), respOrgTo.getSystemName()));
        CFile.copyFile(file, newfile);
    }

    private Org getExternalOrgTo(Map<String, File> unzipFiles) {
        Set filesName = unzipFiles.keySet();
        OpisPacket opisPacket = null;
        // Every unpacked file is tried as a description; files that fail to parse are skipped by
        // the catch.
        for (Object aFilesName : filesName) {
            try {
                FileInputStream fis = new FileInputStream(unzipFiles.get(aFilesName));
                try {
                    opisPacket = XMLPersistence.load(OpisPacket.class, fis);
                } finally {
                    fis.close();
                }
                // Error descriptions are passed over; the first other description decides, in the
                // map's iteration order.
                if (opisPacket.getExchangeType().equalsIgnoreCase(ExchangeUtil.TAG_TRANSACTION_TYPE_ERROR)) continue;
                return Session.getCoreManager().getOrgManager().getOrgBySystemName(opisPacket.getSender().getSubjectID());
            } catch (Exception e) {
                continue;
            }
        }
        // Null when no file is a non-error description; createErrorDoc then throws.
        return null;
    }

    @Override
    public void disconnect() throws Exception {
        // Undoes the listener registration done in connect before the base transport disconnects.
        removeTransportListener(javaMailHelper);
        super.disconnect();
    }

}
