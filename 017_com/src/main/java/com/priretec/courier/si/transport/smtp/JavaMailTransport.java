/*
 * Moves files between a local organization's route directories and its correspondents by mail.
 * Each outgoing file is sent as the single attachment of a fixed-subject message, and attachments
 * of incoming messages are saved to disk. connect builds a JavaMailHelper with the password, loads
 * the address-to-Org map and registers the helper as transport listener. Every file saved during
 * receive is therefore recorded and acknowledged to its sender with a "Delivered" message in
 * receive's finally block. After sending, sendFiles reads such acknowledgements from the
 * correspondent and reports the listed files as delivered.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.DUNTransport;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;

public class JavaMailTransport extends DUNTransport {

    protected JavaMailHelper javaMailHelper;
    private JavaMailAccessContext accessContext;
    protected Map addressMap;

    public AccessContext getDefaultContext() {
        AccessContext ac = new JavaMailAccessContext();
        ac.setDefaults();
        return ac;
    }
    public void connect(TransportNetwork transportNetwork, LocalOrg org, Collection abonents,
            AccessContext context, String password) throws Exception {
        super.connect(transportNetwork, org, abonents, context, password);
        // The cast requires a JavaMailAccessContext, such as the one getDefaultContext builds; any
        // other AccessContext throws ClassCastException.
        accessContext = (JavaMailAccessContext)context;
        javaMailHelper = new JavaMailHelper(accessContext, transportNetwork, password);
        // The address map is read once per connection, so addresses added later are only seen
        // after the next connect.
        addressMap = javaMailHelper.getAddressMap();
        addTransportListener(javaMailHelper);
    }

    protected void receive(List externalOrgList) throws Exception {
        setProgressInfo(Messages.getString("JavaMailAccessContext.ReceiveDocList")); //$NON-NLS-1$
        try {
            if (accessContext.isReceiveByCorrespondent()) {
                receiveByOneCorrespondent(externalOrgList);
            } else {
                receiveList(externalOrgList);
            }
        } finally {
            // Runs in finally, so files saved before a failure or cancellation are still
            // acknowledged to their senders.
            javaMailHelper.sendResponseMessages();
        }
    }

    protected void receiveList(List externalOrgList) throws Exception {
        int count = 0;
        // Gets every inbox message with the file-exchange subject, whatever its sender;
        // receiveMessage filters by sender afterwards.
        Message[] messages = getMessages();
        getProgressIndicator().setSize(messages.length);
        for (int i = 0; i < messages.length; i++)
        {
          Message message = messages[i];
          receiveMessage(message, externalOrgList);
          count++;
          getProgressIndicator().setProgress(count);
          checkIfCancelled();
        }
    }


    private void receiveMessage(Message message, List externalOrgList) throws Exception
    {
        Org from = javaMailHelper.getOrgByAddress(message, addressMap);
        // Messages from unknown addresses, or from Orgs outside the requested list, are skipped
        // and stay in the inbox without being flagged deleted.
        if (from != null && externalOrgList.contains(from)) {
            setProgressInfo(Messages.getString("JavaMailAccessContext.InMsgPattern", new Object[]{from})); //$NON-NLS-1$
            File receiveDir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());
            processMessageContent(message, receiveDir, from);
        }
    }

    /**
     * Runs one inbox search per correspondent with the sender in the query, instead of the single
     * subject search in receiveList.
     */
    protected void receiveByOneCorrespondent(List externalOrgList) throws Exception {
        getProgressIndicator().setSize(externalOrgList.size());
        int count = 0;
        for (Iterator iterator = externalOrgList.iterator(); iterator.hasNext();) {
            ExternalOrg correspondent = (ExternalOrg) iterator.next();
            setProgressInfo(Messages.getString("JavaMailAccessContext.InMsgPattern", new Object[]{correspondent})); //$NON-NLS-1$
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

    public void disconnect() throws Exception
    {
        if (null != javaMailHelper)
        {
            // Closing the helper expunges the flagged messages before the base class disconnects.
            javaMailHelper.disconnect();
        }
        removeTransportListener(javaMailHelper);
        super.disconnect();
    }

    public void sendFiles(Org to) throws Exception
    {
      try
      {
        File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
        File[] flist = senddir.listFiles(new TransportAdapter.OnlyFilesFilter());
        setProgressInfo(Messages.getString("JavaMailAccessContext.ConnectMsg")); //$NON-NLS-1$
        getProgressIndicator().setSize(flist.length);
        // One message object is reused: attachFileToMessage replaces its content, so each send
        // carries exactly one file, and three files give three mails.
        Message msg = getSendFilesMessage(to);
        Object args[] = new Object[2];
        args[1] = new Integer(flist.length);
        for (int i = 0; i < flist.length; i++)
        {
            args[0] = new Integer(i + 1);
            setProgressInfo(Messages.getString("JavaMailAccessContext.OutMsgPattern", args)); //$NON-NLS-1$
            attachFileToMessage(flist[i], msg);
            try
            {
              Transport.send(msg);
              // A file is deleted only after Transport.send accepted its mail. On an SMTP failure
              // the file stays in the directory and the loop stops.
              fireFileSended(flist[i], getLocalOrg(), to);
              flist[i].delete();
              getProgressIndicator().setProgress(i+1);
              checkIfCancelled();
            }
            catch (MessagingException me)
            {
              throw (RusMailException)new RusMailException(accessContext.getServerAddressSMTP(), accessContext.getSmtpPort()).initCause(me);
            }
        }

        // Receipts are checked only after all files were sent, and they come from whatever
        // "Delivered" mails from this correspondent are already in the inbox.
        fireFilesDelivered(to, senddir);
      }
      catch (Exception e)
      {
        // Errors are logged and shown as an alert instead of propagating, so the caller sees no
        // exception for a failed send.
        Msg.logStackTrace(e);
        Msg.message(Msg.ALERT, Messages.getString("JavaMailAccessContext.ErrorSendFileMsg", new Object[]{to}));
      }
    }

    protected void attachFileToMessage(File file, Message msg) throws MessagingException {
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setDataHandler(new DataHandler(new FileDataSource(file)));
        mbp.setFileName(file.getName());
        mbp.setContentID("<FileContent>");
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(mbp);
        // setContent replaces any earlier multipart, which the message reuse in sendFiles relies
        // on.
        msg.setContent(mp);
    }

    protected Message getSendFilesMessage(Org to) throws Exception
    {
        return javaMailHelper.getMessageObject(to, "Parcel Relay SMTP/POP3 file exchange");
    }

    protected void fireFilesDelivered(Org to, File senddir) throws Exception {
        setProgressInfo(Messages.getString("JavaMailAccessContext.ReceiveConfirmation")); //$NON-NLS-1$
        File[] flist = checkDeliveredMessages(to, senddir);
        for (int i = 0; i < flist.length; i++) {
            fireFileDelivered(flist[i], getLocalOrg(), to);
        }
    }

    // saves the attachments of the given messages into the route dir of the sender
    protected void receiveFiles(Message[] msgs, Org from) throws Exception
    {
      File receiveDir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());
      for (int i = 0; i < msgs.length; i++)
      {
        processMessageContent(msgs[i], receiveDir, from);
      }
    }

    protected void processMessageContent(Message message, File receiveDir, Org from) throws MessagingException
    {
        try
        {
          Object content = message.getContent();
          if (content instanceof Multipart)
          {
            handleMultipart((Multipart)content, receiveDir, from);
          }
          else
          {
            handlePart(message, receiveDir, from);
          }
          // The message is flagged deleted only after all its parts were saved. If saving throws,
          // the message stays in the inbox and is read again next time. The error is only logged
          // and shown, so the remaining messages are still processed.
          javaMailHelper.setDeleteFlag(message);
        }
        catch(Exception ex)
        {
          Msg.logStackTrace(ex);
          Msg.message(Msg.ALERT, ex.toString());
        }
    }

    public void receiveFiles(Org from) throws Exception
    {
      Message[] msgs = getMessages(from);
      receiveFiles(msgs, from);
    }

    protected File[] checkDeliveredMessages(Org corr, File dir) throws Exception {
        List files = new ArrayList();
        SubjectTerm subjectTerm = new SubjectTerm("Delivered");
        Message[] messages = javaMailHelper.getMessages(corr, subjectTerm);
        for (int i = 0; i < messages.length; i++)
        {
            // The content is cast to String because sendResponseMessages fills acknowledgements
            // with setText.
            String content = (String) messages[i].getContent();
            fillFileList(content, files, dir);
            javaMailHelper.setDeleteFlag(messages[i]);
        }
        File[] fns = new File[files.size()];
        files.toArray(fns);
        return fns;
    }

    protected void fillFileList(String content, List files, File dir)
    {
        StringTokenizer st = new StringTokenizer(content, ";");
        while (st.hasMoreTokens())
        {
            String fn = st.nextToken();
            // For example, "a.dat;b.dat\r\n" yields the tokens "a.dat" and "b.dat\r\n", and the
            // last one loses its '\n' here; StringTokenizer never returns empty tokens, so charAt
            // is in range.
            char c = fn.charAt(fn.length() - 1);
            if (c == '\n')
            {
                // a remaining '\r' is removed by trim() below
                int len = fn.length() - 1;
                char[] chrs = new char[len];
                fn.getChars(0, len, chrs, 0);
                fn = new String(chrs);
            }
            if (0 != fn.length())
            {
                // keep only the last path element so the file stays inside dir
                String name = new File(fn.trim()).getName();
                if (0 != name.length() && !".".equals(name) && !"..".equals(name))
                {
                    // Names are resolved against the send directory, so they name the files
                    // sendFiles took from it.
                    files.add(new File(dir, name));
                }
            }
        }
    }

    protected void handleMultipart(Multipart multipart, File receiveDir, Org from) throws Exception
    {
        int n = multipart.getCount();
        for (int i = 0; i < n; i++)
        {
            // Each body part is handed to handlePart in order; handlePart looks only at that
            // part's own file name.
            handlePart(multipart.getBodyPart(i), receiveDir, from);
        }
    }

    protected void handlePart(Part part, File receiveDir, Org from) throws Exception
    {
        String fileName = part.getFileName();
        // Parts without a file name, such as plain body text, are ignored. Named parts are saved
        // when they have no disposition, or the disposition attachment or inline.
        if (null != fileName)
        {
            String disposition = part.getDisposition();
            if (null == disposition || "attachment".equalsIgnoreCase(disposition) || "inline".equalsIgnoreCase(disposition))
            {
                // keep only the last path element so the file stays inside receiveDir
                File file = new File(receiveDir, new File(fileName).getName());
                // A file of the same name is overwritten, and the listener event, which records
                // the name for the acknowledgement, fires only after the file is fully written.
                saveFile(file, part.getInputStream());
                fireFileReceived(file, from, getLocalOrg());
            }
        }
    }

    protected void saveFile(File file, InputStream input) throws IOException
    {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try
        {
            StreamPump.pumpStreams(input, bos);
        }
        finally
        {
            // Flush and close run even when copying fails, so the file handle is released, though
            // a partly written file may remain.
            bos.flush();
            bos.close();
        }
    }
}
