/*
 * Sends each outgoing file from the local route directory to a web portal as a multipart POST,
 * reads a message identifier or error text from the HTML reply, and records it against the
 * document found through its send batch. Receiving walks the stored message identifiers whose
 * exchange is unfinished, fetching a receipt first and, when that request does not return 200, a
 * processing protocol; results are written into the inbound route directory and the exchange is
 * marked finished. connect must run before exchange: it builds the helper listener, installs the
 * cancel action and sets up the static proxy that requests use when the context enables one. The
 * cancel action sets an abort flag and disconnects the last registered connection, and a cancelled
 * run moves documents from the to-send folder into the sent folder. Error texts from a run are
 * gathered in one buffer and shown once after exchange.
 */
package com.priretec.courier.si.transport.http;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.ProtocolReader;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCondition;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.si.transport.DUNTransport;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.courier.util.FSSFileID;
import com.priretec.courier.util.FSSState;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Транспорт для обмена с ФСС.
 * <p/>
 * Отправка: файл передаётся методом POST (multipart/form-data) с параметрами
 * filein - имя файла, service - услуга ФСС, inline.
 * Из ответа сохраняется идентификатор сообщения; если его нет, документ получает статус "не доставлено".
 * <p/>
 * Получение: для каждого сообщения с незавершённым обменом запрашивается квитанция (GET id=...);
 * при коде ответа 200 квитанция принимается, иначе запрашивается протокол.
 * Данный транспорт не выполняет шифрования, его необходимо обеспечить извне.
 */
public class HTTPTransportFSS extends DUNTransport<HTTPAccessContextFSS> {

  /**
   * Created in connect and added as a transport listener there, then removed in disconnect; it is
   * null before connect.
   */
  private HTTPHelperFSS httpHelperFSS;

  /**
   * Used with matches() on the whole reply after line breaks are stripped, so the leading and
   * trailing .* let the span sit anywhere; group 1 takes digits and hyphens only, e.g. <span
   * id="identifier">12-34</span> yields 12-34.
   */
  static final Pattern pattern_identifier  = Pattern.compile(".*<span id=\"identifier\"[^><]*>([\\d-]+)</span>.*");
  /**
   * Same shape as the identifier pattern; group 1 takes the span text up to the next angle bracket
   * and becomes the failure reason.
   */
  static final Pattern pattern_error      = Pattern.compile(".*<span id=\"error\"[^><]*>([^><]+)</span>.*");

  /**
   * Replaced at the start of each exchange and appended to by sendFiles and by the move-to-sent
   * task; non-empty contents are shown in one message box when exchange ends.
   */
  StringBuffer errors = new StringBuffer();

  public HTTPTransportFSS() {
    super();

  }


  /**
   * Set only by CancelAction; once true, the send and receive loops stop before their next file or
   * message. Nothing shown here resets it.
   */
  private boolean aborting = false;

  /**
   * Holds the connection most recently registered, so CancelAction can disconnect the request in
   * flight.
   */
  private URLConnection method;

  /**
   * Multipart framing: each part opens with two hyphens, the boundary and CRLF, and the body ends
   * with two hyphens, the boundary, two more hyphens and CRLF.
   */
  static final String lineEnd = "\r\n";
  static final String twoHyphens = "--";
  static final String boundary = "*****";

  /**
   * Static, so it is shared by all instances; set by connectProxy and used by send and receive
   * whenever the context enables a proxy.
   */
  public static Proxy proxy = null;

  /**
   * Returns at once when no proxy is configured. Otherwise it installs a JVM-wide default
   * Authenticator that answers every credential request with the proxy user and password, and
   * builds the proxy from the context's type, host and port.
   */
  public void connectProxy(final HTTPAccessContextFSS accessContext) {
    if (!accessContext.isUseProxy()) {
      return;
    }

    Authenticator.setDefault(new Authenticator() {
      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(accessContext.getProxyUser(), accessContext.getProxyPassword().toCharArray());
      }
    });

    proxy = new Proxy(accessContext.getProxyType(), new InetSocketAddress(accessContext.getProxyServerAddress(), accessContext.getProxyServerPort()));
  }

  /**
   * The base connect runs first so that the context and progress indicator used by the later steps
   * are in place; the helper, cancel action and proxy follow it.
   */
  public void connect(TransportNetwork transportNetwork, LocalOrg org, Collection<ExternalOrg> abonents, HTTPAccessContextFSS httpAccessContextFSS, String transportPassword) throws Exception {
    super.connect(transportNetwork, org, abonents, httpAccessContextFSS, transportPassword);
    httpHelperFSS = new HTTPHelperFSS(httpAccessContextFSS, transportNetwork);
    addTransportListener(httpHelperFSS);
    getProgressIndicator().setCancelAction(new CancelAction());
    connectProxy(httpAccessContextFSS);

  }


  protected static String getHostAddress(String host, String page) {
    String buff = host;
    if (!host.endsWith("/")) {
      buff += "/";
    }
    return buff + page;
  }

  /** http://address:port of the portal, as the upload reaches it */
  private String getServerURL() {
    String address = context.getServerAddress().trim();
    return (address.toLowerCase().startsWith("http://") ? address : "http://" + address) + ":" + context.getServerPort();
  }

  /**
   * Cuts at the last dot: "report.xml" gives "report", "a.b.c" gives "a.b", ".x" gives an empty
   * string, and a name without a dot comes back unchanged.
   */
  protected static String getNeedFileName(String fileName) {
    int index = fileName.lastIndexOf('.');
    if (index < 0) {
      return fileName;
    }

    return fileName.substring(0, index);
  }


  /**
   * Clears the error buffer, runs the base exchange, and on failure either treats the failure as a
   * cancel or rethrows it.
   */
  public void exchange(List externalOrgList, boolean doSend, boolean doReceive) throws Exception {
    errors = new StringBuffer();
    try {
      super.exchange(externalOrgList, doSend, doReceive);
    } catch (Exception ex) {
      // A failure counts as a cancel when the abort flag is set, or when the progress indicator is
      // the task progress view and the exception is the task-cancelled type, both matched by class
      // name. In that case documents are moved to the sent folder instead of rethrowing.
      if (aborting | (getProgressIndicator().getClass().getName().equalsIgnoreCase("com.priretec.ui.waitpls.task.TaskProgressView") && ex.getClass().getName().equalsIgnoreCase("com.priretec.ui.waitpls.task.TaskCancelled"))) {
        new MoveDocsToSentFolderTaskAnalog().run();
      } else {
        throw ex;
      }
    }
    // Reached after a cancel as well, so errors added by the move task are also shown.
    if (errors.length() > 0) {
      MsgBox.showErrorMessage(errors.toString());
    }
  }

  private boolean isAborted() {
    return aborting;
  }

  /**
   * Posts every plain file in the outbound route directory for the recipient, one connection per
   * file. A status of 400 or more, a timeout or any other failure ends the whole loop with an
   * HTTPExecuteException, and the later files stay on disk for the next run.
   */
  protected void sendFiles(Org to) throws Exception {
    File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);

    File[] files = senddir.listFiles(new OnlyFilesFilter());
    for (File file : files) {

      if (isAborted()) {
        break;
      }

      HttpURLConnection uc;

      String connectString;
      // Same URL logic as getServerURL, with the main page appended after a slash.
      if (context.getServerAddress().trim().toLowerCase().startsWith("http://")) {
        connectString = context.getServerAddress().trim() + ":" + context.getServerPort() + "/" + context.getMainPage();
      } else {
        connectString = "http://" + context.getServerAddress().trim() + ":" + context.getServerPort() + "/" + context.getMainPage();
      }

      URL url = new URL(connectString);
      if (context.isUseProxy()) {
        uc = (HttpURLConnection) url.openConnection(proxy);
      } else {
        uc = (HttpURLConnection) url.openConnection();
      }
      // The context holds timeouts in seconds and URLConnection expects milliseconds, so 30
      // becomes 30000; in URLConnection a value of zero means no timeout.
      uc.setConnectTimeout(context.connectionTimeOut * 1000);
      uc.setReadTimeout(context.readTimeOut * 1000);
      uc.setUseCaches(false);
      uc.setDoOutput(true);
      uc.setDoInput(true);
      uc.setAllowUserInteraction(false);

      // Registered before the body is written, so a cancel during the upload disconnects this very
      // connection.
      registerMethod(uc);
      String fileName = getNeedFileName(file.getName());

      uc.setRequestMethod("POST");
      uc.setRequestProperty("Connection", "Keep-Alive");
      // These values are sent as HTTP request headers; the file name is repeated in the multipart
      // part below.
      uc.setRequestProperty("service", "2");
      uc.setRequestProperty("inline", "1");
      uc.setRequestProperty("filein", fileName);
      uc.setRequestProperty("Content-Type",
          "multipart/form-data;boundary=" + this.boundary);

      try {
      DataOutputStream dstream = new DataOutputStream(uc.getOutputStream());
      try {
      dstream.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
      // The part is named filein and carries the name without its extension; the empty line
      // written next separates the part headers from the raw file bytes.
      dstream.writeBytes("Content-Disposition: form-data; name=\"" + "filein" + "\"; filename=\"" + fileName + "\"" + this.lineEnd);
      dstream.writeBytes(this.lineEnd);

      writeFile(dstream, file);

      dstream.writeBytes(this.lineEnd);
      // Closing delimiter; the trailing two hyphens mark the last part.
      dstream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd);

      dstream.flush();
      } finally {
      dstream.close();
      }

        // Reading the status code completes the request; this happens only after the body stream
        // has been flushed and closed.
        int returnCode = uc.getResponseCode();

        Msg.logMessage("file: " + file.getName() + ", " + "returnCode " + returnCode + "\n");
        if (returnCode >= 400) {
          throw new HTTPExecuteException(getException(returnCode));
        }

        // Line breaks are removed because '.' in the patterns does not match them, and a reply
        // spread over several lines would otherwise never match.
        String responseStr = new String(CommonUtils.getFileContent(uc.getInputStream()), "UTF8").replaceAll("\n", "").replaceAll("\r", "");

        Matcher matcher_pattern_identifier = pattern_identifier.matcher(responseStr);
        Matcher matcher_pattern_error = pattern_error.matcher(responseStr);

        // With an identifier found, the file counts as sent and delivered, and the id is stored
        // for later receipt polling. Without one, it counts as sent only and the document is
        // marked not delivered, with the portal's error text or a default reason.
        if (matcher_pattern_identifier.matches()) {
          addMessageID(to, file.getName(), matcher_pattern_identifier.group(1));

          fireFileSended(file, getLocalOrg(), to);

          fireFileDelivered(file, getLocalOrg(), to);


        } else {

          fireFileSended(file, getLocalOrg(), to);

          String stateReasen = matcher_pattern_error.matches() ? matcher_pattern_error.group(1) : "Ошибка обработки отчета на шлюзе приема ФСС. Подробности в лог-файле";

          setState(to, file.getName(), stateReasen, FSSState.getNotDeliveredState());

          String error = getNeedFileName(file.getName()) + ": " + stateReasen + ("\n");
          errors.append(error);
          Msg.logMessage(error + responseStr + "\n");
        }

        // Reached in both branches, so a rejected file is not posted again; a failed delete is
        // only logged.
        if (!file.delete()) Msg.logMessage("Ошибка при удалении файла " + file.getPath() + " из коммуникационного каталога !");

      } catch (Exception e) {
        // A timeout gets a message saying the portal may not be answering; any other exception is
        // rewrapped with only its message kept.
        if (e instanceof SocketTimeoutException) {
          throw new HTTPExecuteException("Ошибка при подключении к " + context.getServerAddress() + ".\n" +
                                         "Возможно портал ФСС на данный момент не отвечает.\n" +
                                         "Попробуйте отправить отчет позже.");
        } else {
          throw new HTTPExecuteException(e.getMessage());
        }
      } finally {
        // Runs for every file, including when the upload or the reply handling throws.
        uc.disconnect();
      }
    }
  }

  /**
   * 400–499 gives the client-error text and 500 or more the server-error text, with the code
   * always appended; e.g. 503 gives the server text followed by "( код ошибки 503 )". A code below
   * 400 yields only the appended code.
   */
  private String getException(int returnCode) {
    String message = "";
    if (returnCode >= 400 && returnCode < 500) {
      message = "Ошибка клиента, в запросе содержатся синтаксические ошибки или запрос не может быть выполнен";
    }
    if (returnCode >= 500) {
      message = "Ошибка сервера, сервер отказывается выполнять заведомо корректный запрос";
    }
    return message + " ( код ошибки " + Integer.toString(returnCode) + " )";

  }

  /**
   * Copies the file in chunks of at most 1024 bytes. A full buffer is written whole; a short read
   * is copied into an array of exactly the bytes read, so leftover bytes from the previous chunk
   * are not sent.
   */
  private static void writeFile(DataOutputStream dstream, File file) throws Exception {
    FileInputStream fis = null;
    int maxBufferSize = 1024;
    try {

      fis = new FileInputStream(file);

      int bytesAvailable = maxBufferSize;

      byte[] buf = new byte[maxBufferSize];

      while ((bytesAvailable = fis.read(buf)) != -1) {

        if (bytesAvailable == maxBufferSize) {
          dstream.write(buf);
        } else {
          byte[] temp = Arrays.copyOf(buf, bytesAvailable);
          dstream.write(temp);
        }
      }

    } finally {
      // Closes the input file even when a write fails; the data stream is left for the caller to
      // close.
      if (fis != null) {
        fis.close();
      }
    }

  }

  /**
   * The message list depends only on the local org's database id, not on externalOrg. Receipts and
   * error protocols go into the route directory from externalOrg to the local org.
   */
  protected void receiveFiles(Org externalOrg) throws Exception {

    File receiveDir = TransportAdapter.getLocalRouteDir(externalOrg, getLocalOrg());

    List<FSSFileID.FSSFileIDInfo> fssFileIDInfos = FSSFileID.getListExchangeNotFinished(getLocalOrg().getDBID());

    for (FSSFileID.FSSFileIDInfo fssFileIDInfo : fssFileIDInfos) {

      if (isAborted()) {
        break;
      }

      URL url = new URL(getHostAddress(getServerURL(), context.getTiketPage() + "?id=" + fssFileIDInfo.getMessageID()));

      HttpURLConnection uc;
      if (context.isUseProxy()) {
        uc = (HttpURLConnection) url.openConnection(proxy);
      } else {
        uc = (HttpURLConnection) url.openConnection();
      }

      uc.setConnectTimeout(context.connectionTimeOut * 1000);
      uc.setReadTimeout(context.readTimeOut * 1000);
      uc.setUseCaches(false);
      uc.setDoOutput(true);
      uc.setDoInput(true);
      uc.setAllowUserInteraction(false);
      uc.setRequestMethod("GET");

      uc.setRequestProperty("Connection", "Keep-Alive");

      registerMethod(uc);

      // Stays -1 unless a status is read, so the protocol request below runs on any non-200
      // result.
      int returnCode = -1;

      try {
        uc.connect();

        returnCode = uc.getResponseCode();

        // Only a 200 reply counts as a receipt. Its body is first streamed to a temp file and then
        // moved into place as <message id>.p7e, after which the file is announced and the exchange
        // is marked finished.
        if (returnCode == HttpURLConnection.HTTP_OK) {

          InputStream is = uc.getInputStream();
          File tempFile = CFile.createTempFile("fssCrypto", "");
          FileOutputStream fos = new FileOutputStream(tempFile);

          try {
            StreamPump.pumpStreams(is, fos);
          } finally {
            fos.close();
            is.close();
          }

          File receivedFile = new File(receiveDir, fssFileIDInfo.getMessageID() + ".p7e");
          CFile.moveFile(tempFile, receivedFile);


          fireFileReceived(receivedFile, externalOrg, getLocalOrg());

          FSSFileID.updateExchangeByMessageID(fssFileIDInfo.getMessageID(), true);

        }

      } catch (Exception e) {

        // Any failure ends the whole receive loop, so the remaining messages wait for a later run.
        if (e instanceof SocketTimeoutException) {
          throw new HTTPExecuteException("Ошибка при подключении к " + context.getServerAddress() + ".\n" +
                                         "Возможно портал ФСС на данный момент не отвечает.\n" +
                                         "Попробуйте отправить отчет позже.");
        } else {
          throw new HTTPExecuteException(e.getMessage());
        }
      } finally {
        uc.disconnect();
      }

      // квитанции нет - запрашиваем протокол обработки
      if (returnCode != HttpURLConnection.HTTP_OK) {

        // Uses the same connection settings as the receipt request; a status of 400 or more ends
        // the loop through the catch below.
        url = new URL(getHostAddress(getServerURL(), context.getProtocolPage() + "?id=" + fssFileIDInfo.getMessageID()));

        if (context.isUseProxy()) {
          uc = (HttpURLConnection) url.openConnection(proxy);
        } else {
          uc = (HttpURLConnection) url.openConnection();
        }


        uc.setConnectTimeout(context.connectionTimeOut * 1000);
        uc.setReadTimeout(context.readTimeOut * 1000);

        uc.setUseCaches(false);
        uc.setDoOutput(true);
        uc.setDoInput(true);
        uc.setAllowUserInteraction(false);
        uc.setRequestMethod("GET");

        uc.setRequestProperty("Connection", "Keep-Alive");

        registerMethod(uc);
        try {
          uc.connect();

          returnCode = uc.getResponseCode();

          if (returnCode >= 400) {
            throw new HTTPExecuteException(getException(returnCode));
          }

          BufferedInputStream is = new BufferedInputStream(uc.getInputStream());


          File tempFile = CFile.createTempFile("fssHTML", "");
          FileOutputStream fos = new FileOutputStream(tempFile);

          try {
            StreamPump.pumpStreams(is, fos);
          } finally {
            fos.close();
            is.close();
          }

          // The protocol is saved to a temp file first and then parsed from that file as UTF-8.
          ProtocolReader protocolReader = new ProtocolReader(tempFile, "UTF-8");

          // Only a protocol that reports an error is kept, as <message id>.html; the document then
          // gets the error state with no reason text and the exchange is closed. Otherwise the
          // temp file is deleted and the message stays unfinished, so it is polled again next
          // time.
          if (protocolReader.isError()) {

            File receivedFile = new File(receiveDir, fssFileIDInfo.getMessageID() + ".html");
            CFile.moveFile(tempFile, receivedFile);


            fireFileReceived(receivedFile, externalOrg, getLocalOrg());

            setState(fssFileIDInfo.getDocID(), null, FSSState.getErrorState());

            FSSFileID.updateExchangeByMessageID(fssFileIDInfo.getMessageID(), true);
          } else {
            tempFile.delete();
          }

        } catch (Exception e) {

          if (e instanceof SocketTimeoutException) {
            throw new HTTPExecuteException("Ошибка при подключении к " + context.getServerAddress() + ".\n" +
                                           "Возможно портал ФСС на данный момент не отвечает.\n" +
                                           "Попробуйте отправить отчет позже.");
          } else {
            throw new HTTPExecuteException(e.getMessage());
          }
        } finally {
          uc.disconnect();
        }
      }
    }


  }


  /**
   * Finds the send batch that holds this file between the local org and the recipient and returns
   * the first document id in it, or -1 when there is none; callers treat -1 as "skip".
   */
  protected int getDocIDByFileName(Org org, String fileName) throws Exception {
    List<Integer> listDoc = Session.getCoreManager().getSendBatchManager().getDocsID(Session.getCoreManager().getSendBatchManager().getSendBatchByFile(getLocalOrg(), org, fileName));
    if (listDoc == null || listDoc.isEmpty()) {
      return -1;
    }

    return listDoc.get(0);
  }

  /**
   * Does nothing when no document matches the file.
   */
  private void addMessageID(Org org, String fileName, String id) throws Exception {
    int docID = getDocIDByFileName(org, fileName);
    if (docID < 0) {
      return;
    }

    FSSFileID.addMessageID(docID, id);
  }

  protected void setState(Org org, String fileName, String mess, DocState state) throws Exception {

    int docID = getDocIDByFileName(org, fileName);
    if (docID < 0) {
      return;
    }

    setState(docID, mess, state);
  }

  /**
   * An unknown document id is ignored; a null message sets the state without a reason text.
   */
  protected static void setState(int docID, String mess, DocState state) throws Exception {
    Doc doc = CommonUtils.getDocById(docID);
    if (doc == null) {
      return;
    }

    if (mess == null) {
      doc.setState(state);
    } else {
      doc.setState(state, mess);
    }
  }


  public HTTPAccessContextFSS getDefaultContext() {
    HTTPAccessContextFSS ac = new HTTPAccessContextFSS();
    ac.setDefaults();
    return ac;
  }

  /**
   * Detaches the listener added in connect before the base disconnect runs.
   */
  public void disconnect() throws Exception {
    removeTransportListener(httpHelperFSS);
    super.disconnect();
  }

  /**
   * Sets the abort flag first so the loops stop at their next check, then disconnects the
   * registered connection so a read or write in progress fails. Any exception raised here is
   * swallowed.
   */
  class CancelAction implements Runnable {
    public void run() {
      try {
        aborting = true;
        if (getRegisteredMethod() != null) ((HttpURLConnection) getRegisteredMethod()).disconnect();
      } catch (Exception ignore) {

      }
    }
  }

  private void registerMethod(URLConnection method) {
    this.method = method;
  }

  public URLConnection getRegisteredMethod() {
    return method;
  }

  /**
   * For each local org, selects the documents in its to-send folder and moves them into its sent
   * folder, with this task as the process listener. The folder types are looked up by system name
   * when the task is built.
   */
  class MoveDocsToSentFolderTaskAnalog extends CourierCoreTask {

    private FolderType toSendFolderType;
    private FolderType sentFolderType;
    private Collection<LocalOrg> localOrgList;

    /**
     * Limits the run to the single given org.
     */
    public MoveDocsToSentFolderTaskAnalog(LocalOrg org) throws SQLException {
      super("Перенос документов в папку 'Отправленные' для " + org);
      localOrgList = new ArrayList<LocalOrg>(1);
      localOrgList.add(org);
      initFolderTypes();
    }

    /**
     * Leaves the org list null, so run fills it with the current user's local orgs.
     */
    public MoveDocsToSentFolderTaskAnalog() throws SQLException {
      super("Перенос документов в папку 'Отправленные'");

      initFolderTypes();
    }

    private void initFolderTypes() throws SQLException {
      FolderManager folderManager = Session.getCoreManager().getFolderManager();
      toSendFolderType = folderManager.getFolderTypeBySystemName("ToSend");
      sentFolderType = folderManager.getFolderTypeBySystemName("Sended");
    }

    public void run() {
      try {
        // Filled on first run only; later runs reuse the same list.
        if (localOrgList == null) {
          localOrgList = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.getSession().getCurrentUser());
        }
        for (LocalOrg from : localOrgList) {


          final DocIterator docIterator = getDocIterator(from);

          final Folder sentFolder = getFolder(from, sentFolderType);

          final MoveDoc mover = new MoveDoc(sentFolder, false);
          mover.addProcessListener(this);
          mover.setExecuteLeave(false);

          // Runs with a null progress indicator, so the move shows no progress of its own.
          mover.execute(new NullProgressIndicator(), docIterator);
        }
      } catch (Exception e) {
        // Any failure stops the move for the remaining orgs; the text is logged and added to the
        // outer error buffer, which exchange then shows.
        String error = "Ошибка при переносе документов в папку 'Отправленные': " + e.getMessage() + "\n";
        errors.append(error);
        Msg.logMessage(error);
      }
    }


    private DocIterator getDocIterator(LocalOrg from) throws Exception {
      final DefaultSelectCriteria selector = new DefaultSelectCriteria();
      addFolderSelectCondition(selector, from);
      return selector.getDocIDIterator();
    }


    private void addFolderSelectCondition(DocSelectCriteria docSelectCriteria, LocalOrg localOrg) throws SQLException {
      Folder toSendFolder = getFolder(localOrg, toSendFolderType);
      FolderSelectCondition selectCondition = new FolderSelectCondition(toSendFolder);
      docSelectCriteria.addSelectCondition(selectCondition);
    }

    /**
     * Returns the child folder of the given type under the org's root folder.
     */
    private Folder getFolder(LocalOrg localOrg, FolderType folderType) {
      final Folder rootFolder = localOrg.getRootFolder();
      return rootFolder.getSubFolder(folderType);
    }

    public void setLocalOrgList(Collection<LocalOrg> localOrgList) {
      this.localOrgList = localOrgList;
    }
  }

  /**
   * Reads the whole stream as text in the platform default charset and closes the stream; a null
   * stream gives an empty string.
   */
  public String convertStreamToString(InputStream is) throws IOException {
    if (is != null) {
      Writer writer = new StringWriter();

      char[] buffer = new char[1024];
      try {
        Reader reader = new BufferedReader(
            new InputStreamReader(is));
        int n;
        while ((n = reader.read(buffer)) != -1) {
          writer.write(buffer, 0, n);
        }
      } finally {
        is.close();
      }
      return writer.toString();
    } else {
      return "";
    }
  }
}
