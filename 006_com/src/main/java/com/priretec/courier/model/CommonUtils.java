package com.priretec.courier.model;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.grouping.ArchPeriodByDay;
import com.priretec.courier.grouping.ArchPeriodByMonth;
import com.priretec.courier.grouping.ArchPeriodByWeek;
import com.priretec.courier.grouping.ArchPeriodByYear;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.manager.ArchPeriodManager;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.si.transport.DUNAccessContext;
import com.priretec.courier.si.transport.ProxyAccessContext;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.crypto.jca.provider.mscapi.MSProviderContext;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Executor;
import com.priretec.util.LittleEndian;
import com.priretec.util.StreamPump;
import com.priretec.util.db.IStatementArgumentIterator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.security.KeyStore;
import java.security.PublicKey;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;


/**
 *  Класс утилит общего назначения
 */
public class CommonUtils {

  public static final String ATTR_CODING_FOR_MESSAGE = "Windows-1251";

  /**
   * Запустить cstart.bat для файла.
   * @param fileName - файл.
   */
  public static boolean runCStart(File fileName) {
    return runProgram(ATTR_RUN, fileName.getAbsolutePath());
  }

  /**
   * Запустить cstart.bat с параметром.
   * @param param - параметр.
   */
  public static boolean runCStart(String param) {
    return runProgram(ATTR_RUN, param);
  }

  /**
   * Запустить cstart1.bat для файла.
   * @param fileName - файл.
   */
  public static boolean runCStart1(File fileName) {
    return runProgram(ATTR_RUN1, fileName.getAbsolutePath());
  }
  
  private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
  private static final String END_CERT = "-----END CERTIFICATE-----";

  /**
   * A MessageFormat pattern in which {0} is replaced by the argument. Both the script path and the
   * argument are quoted, so paths with spaces work.
   */
  public static final String ATTR_RUN = "\"" + System.getProperty("user.dir")
				+ "\\" + "cstart.bat" + "\" \"{0}\"";
  
  public static final String ATTR_RUN1 = "\"" + System.getProperty("user.dir")
	+ "\\" + "cstart1.bat" + "\" \"{0}\"";

  /**
   * Запуск внешней программы
   * @return false произошла ошибка
   */
  public static boolean runProgram(String program, String ... params){
	  boolean retValue = true;
  	  try
      {
      	Executor ex = new Executor(System.out, System.err);
          // Each param fills its own {n} slot in the program pattern.
          ex.exec(MessageFormat.format(program, params));
      }
  	  catch (IOException ex) {
  		  CommonUtils.logMessage("Ошибка запуска просмотра " + program, ex, true);
  		  // Start errors are logged, shown to the user, and reported as false.
  		  retValue = false;
  	  }
  	  catch (InterruptedException ex) {
  		  CommonUtils.logMessage("Ошибка запуска просмотра " + program, ex, true);
  		  retValue = false;
  	  }
  	return retValue;
  }

  public static MSCertificateStore getCertificatesStore(
      MSProviderContext context, File fileStore, boolean create, boolean readOnly) {
    return MSCertificateStore.openFileStore(context,
      fileStore, create, readOnly);
  }

  public static final String TRANSPORT_DIALOG_TYPE = "Common.TransportDialogType";
  public static int transportDialogType;
  static {
    // Missing setting defaults to 0. A non-numeric value throws during class initialization, which
    // makes the whole class unusable.
    transportDialogType 
      = Integer.parseInt(ConfigFactory.getDefaultConfig().getProperty(
        TRANSPORT_DIALOG_TYPE, "0"));
  }

  public static Doc getDocById(int docId) throws Exception {
    Doc result = null;
    // -1 means that no document is requested, and null is returned.
    if (docId == -1) {
      return result;
    }
    DocSelectCriteria criteria = new DefaultSelectCriteria();
    criteria.addSelectCondition(new DocIdSelectCondition(docId));
    DocIterator docIDIterator = criteria.getDocIDIterator();
    result = docIDIterator.next();
    return result;
  }

  /**
   * Создаем связь между документами
   * @param mainDoc Заголовок дела, в содержимое которого мы заносим связь
   * @param linkDoc Содержимое дела, с которым мы поддерживаем связь
   * @param setLinked флаг, показывающий нужно ли проставлять ссылочным документам "связь есть"
   * @throws Exception Ошибка при работе с БД
   */
  public static void createLink(Doc mainDoc, Doc linkDoc, boolean setLinked) 
    throws Exception {
    // The link takes its type name from the main document and is stored only in the main
    // document's content.
    Link link = new Link(mainDoc, linkDoc, mainDoc.getType().getSystemName(),
      mainDoc.getType().getName()); // Создаем новую связь
    mainDoc.getContent().getLinks().addLink(link); // добавляем связь в содержимое
    // The "linked" flag is set on both documents, and only on request.
    if(setLinked) {
      mainDoc.setLinked(true); 
      linkDoc.setLinked(true);
    }
  }
  
  public static void createLink(Doc mainDoc, Doc linkDoc) throws Exception {
    createLink(mainDoc, linkDoc, false);
  }

  /**
   * Переносит документ в выбранный локальный раздел
   * @param doc
   * @param folder
   * @throws Exception
   */
  public static void move2Folder(Doc doc, Folder folder)  throws Exception {
    MoveDoc move = new MoveDoc(folder, false);
    move.execute(doc);
  }

  /**
   * Переносит документ в архив выбранного(текущего) подразделения 
   * @param doc
   * @throws Exception
   */
  public static void move2Archive(Doc doc) throws Exception {
    move2Archive(doc, Session.getSession().getCurrentOrg());
  }

  /**
   * Переносит документ в архив выбранного подразделения 
   * @param doc
   * @throws Exception
   */
  public static void move2Archive(Doc doc, LocalOrg toLocalOrg) throws Exception {
    // A null document or organization is ignored without any message.
    if ((null == doc) || (null == toLocalOrg)){ return;}
    
    FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
    Folder folder = toLocalOrg.getRootFolder().getSubFolder(archiveFolderType);
    move2Folder(doc, folder);
  }

  public static void addDocumentToReceiveBatch(Doc doc, Org from, 
    Org to, String fileName) throws SQLException {
    ReceiveBatch currentBatch;
    try {
      // A batch is identified by sender, receiver and file name. The first document from a file
      // creates and saves the batch.
      currentBatch = Session.getCoreManager().getReceiveBatchManager()
        .getReceiveBatchByFile(from, to, fileName);
    } catch (EDBObjectNotFound ex) {
      currentBatch = new ReceiveBatch(from, to, fileName);
      Session.getCoreManager().save(currentBatch);
    }
    Session.getCoreManager().getReceiveBatchManager().addDocument(currentBatch, doc);
  }

  public static boolean isPattern(String value, String pattern) {
    return isPattern(value, pattern, false);
  }

  public static boolean isPattern(String value, String pattern,
    boolean ignoreCase) {
    Pattern patt;
    if (ignoreCase) {
      patt = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    } else {
      patt = Pattern.compile(pattern);
    }
    return patt.matcher(value).matches();
  }

  public static String encodeTextForMessage(String value)
    throws UnsupportedEncodingException {
    return encodeTextBase64(value, ATTR_CODING_FOR_MESSAGE, true);
  }

  public static String encodeTextForMessage(String value, String codePage)
    throws UnsupportedEncodingException {
    return encodeTextBase64(value, codePage, true);
  }

  public static String encodeBase64(InputStream is)
    throws IOException {
    Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] {'\n'});
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    os.write(encoder.encode(is.readAllBytes()));
    return os.toString();
  }

  public static void encodeBase64(InputStream is, OutputStream os)
    throws IOException {
    Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] {'\n'});
    os.write(encoder.encode(is.readAllBytes()));
  }

  public static String encodeTextBase64(String value, String codePage,
    boolean withCodePage) throws UnsupportedEncodingException {
    // Null or empty input gives "", without the encoded-word wrapper.
    if((value == null) || (value.length() == 0)) return "";
    Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] {'\n'});
    // The MIME encoder breaks its output into lines. The CR and LF characters are
    // removed below, so the result stays on a single line, as a message header value needs.
    StringBuffer buff = new StringBuffer(encoder.encodeToString(value
      .getBytes(codePage)));
    int index;
    while ((index = buff.indexOf("\r")) >= 0) {
      buff.deleteCharAt(index);
    }
    while ((index = buff.indexOf("\n")) >= 0) {
      buff.deleteCharAt(index);
    }
    // Wraps the text as a MIME encoded word. Example: "Hi" with Windows-1251 gives bytes 48 69,
    // which encode to "SGk=", so the result is "=?Windows-1251?B?SGk=?=".
    if (withCodePage) {
      return new StringBuffer("=?").append(codePage).append("?B?").append(
        buff).append("?=").toString();
    } else {
      return buff.toString();
    }
  }

  public static String decodeTextBase64(String value)
    throws UnsupportedEncodingException {
    if((value == null) || (value.length() == 0)) return "";
    // Decodes MIME encoded words; text without them comes back as it was.
    return MimeUtility.decodeText(value);
  }

  /**
   * number is zero-based: ("a;b;c", 1, ";") gives "b". Empty tokens are not counted, and null is
   * returned when no token exists at that index.
   */
  public static String getParamByDelimeter(String value, int number, String delim) {
    StringTokenizer st = new StringTokenizer(value, delim);
    if (st.countTokens() <= number) {
      return null;
    }
    for (int i = 0; i < number; i++) {
      st.nextToken();
    }
    return st.nextToken();
  }

  public static Doc createDoc(String dType, Org org, boolean onCreate)
    throws Exception {
    DocType docType = Session.getCoreManager().getDocTypeManager().getTypeForSystem(dType);
    Doc result = DocumentFactory.getInstance().createDocument(docType);
    result.setOrg(org);
    // The "New" fill group is applied only when onCreate is set and such a group exists for the
    // type.
    if (onCreate) {
      if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
        FillGroup fillGroup = FillGroupManager.getInstance().getFillGroup(docType,
          "New");
        fillGroup.processDoc(result.getContent());
      }
    }
    return result;
  }

  /**
   * Получить файл с данными вложения документа
   *
   * @param attach Вложение документа
   * @return Файл с данными вложения
   * @throws IOException Ошибка ввода-вывода
   * @throws SQLException Ошибка доступа к БД
   */
  public static File getAttachDataFile(DocAttach attach) throws IOException,
    SQLException {
    File file;
    // Embedded data is exported to a temporary file that is removed when the JVM exits. External
    // data is returned as its own file and is never deleted here.
    if (attach.getData().haveData()) { // проверяем, есть ли данные во вложении
      file = attach.getData().exportToFile();
      file.deleteOnExit();
    } else { // ищем данные во вторичном хранилище
      URI uri = attach.getData().getUriExternalData();
      // FileNotFoundException is thrown when the attachment has neither embedded nor external
      // data.
      if (uri == null) {
        throw new FileNotFoundException(attach.getData().getAnchor() +
          " (Не удается найти указанный файл)");
      }
      file = new File(attach.getData().getUriExternalData());
    }
    return file;
  }

  public static void changeOnwerByUser(Doc doc, User user) throws SQLException {
    User currUser = Session.getSession().getCurrentUser();
    // The owner changes only when the given user is not the current session user.
    if(!currUser.equals(user)) {
      doc.setOwner(user);
    }
  }

  @Deprecated
  public static void logMessage(String mess, boolean showMessage) {
    logMessage(mess, null, showMessage);
  }

  @Deprecated
  public static void logMessage(String mess) {
    logMessage(mess, null, false);
  }

  @Deprecated
  public static void logMessage(String mess, Exception ex, boolean showMessage) {
    // ex may be null. The dialog appears only when showMessage is set.
    Log.error(mess, ex);
    if (showMessage) {
      MsgBox.showErrorMessage(mess, ex);
    }
  }

  /**
   * Вернуть значение у результирующего запроса
   * @param query запрос
   * @return значение или null, если ошибка
   */
  public static String getRowValue(String query) {
    // Returns the first column of the first row. Null means no rows or an SQL error, because
    // SQLException is swallowed.
    String retValue = null;
    try {
      DBMS db = DBMS.getSystemDBMS();
      // The system connection stays locked while the statement runs and is always released, even
      // on error.
      db.lockConnection();
      try {
        PreparedStatement stmt = db.prepareStatement(query);
        try {
          ResultSet rs = stmt.executeQuery();
          try {
            if (rs.next()) {
              retValue = rs.getString(1);
            }
          } finally {
            rs.close();
          }
        } finally {
          stmt.close();
        }
      } finally {
        db.releaseConnection();
      }
    } catch (SQLException ex) {
    }
    return retValue;
  }

  public static boolean executeQuery(String query){
      boolean retValue;
      try {
          DBMS db = Session.getCoreManager().getDBMS();
          retValue = db.executeQuery(query);
      } catch (SQLException ex) {
    	// An SQL error becomes false; otherwise the DBMS result is returned.
    	retValue = false;  
      }
      return retValue;
  }

  /**
   * Выполнить апдейт запроса
   * @param query запрос с параметрами
   * @param params параметры запроса типов String, Date, Boolean, Integer, Double, Float;
   *        параметры других типов пропускаются
   * @return  boolean
   */
  public static boolean executeQuery(String query, final Object... params) {
      try {
          return executeQueryEx(query, params);
      } catch (SQLException ex) {
          // The error is logged and false is returned. Use executeQueryEx to receive the exception
          // instead.
          Log.error("Ошибка при выполнении запроса " + query, ex);
          return false;
      }
  }

  /**
   * Выполнить апдейт запроса
   * @param query запрос с параметрами
   * @param params параметры запроса типов String, Date, Boolean, Integer, Double, Float;
   *        параметры других типов пропускаются
   * @return  boolean
   */
  public static boolean executeQueryEx(String query, final Object... params) throws SQLException {
      DBMS db = Session.getCoreManager().getDBMS();

      // Only String, Date, Boolean, Integer, Double and Float take a placeholder. Any other value
      // is skipped without moving the index, so every later value shifts one placeholder left.
      IStatementArgumentIterator iterator = new IStatementArgumentIterator() {
              public void setArguments(PreparedStatement preparedStatement, int count)
                  throws SQLException {
                  int i = 1;
                  for (Object object : params) {
                      if (object instanceof String) {
                           preparedStatement.setString(i++, (String)object);
                      } else if (object instanceof Date) {
                          // A java.util.Date is bound through setDate, so it goes to the database
                          // as an SQL DATE.
                          preparedStatement.setDate(i++,
                              new java.sql.Date(((Date)object).getTime()));
                      }
                      else if(object instanceof Boolean){
                        preparedStatement.setBoolean(i++, (Boolean)object);
                      }
                      if (object instanceof Integer) {
                          preparedStatement.setInt(i++, (Integer)object);
                      }
                      else if (object instanceof Double) {
                          preparedStatement.setDouble(i++, (Double)object);
                      }
                      else if (object instanceof Float) {
                          preparedStatement.setFloat(i++, (Float)object);
                      }
                  }
              }

              // One argument set means the statement runs once.
              public int size() {
                  return 1;
              }
          };

      return db.executeUpdateQuery(query, iterator);
  }

  /**
   * Получить вложение с необходимыми данными документы
   * @param doc Документ 
   * @param systemTypeAttach Тип вложения
   * не равный systemTypeAttach
   * @return DocAttach
   */
  public static DocAttach getSignNeededAttach(Doc doc, String systemTypeAttach) {
    // Returns the first attachment whose base type differs from systemTypeAttach, or null when
    // every attachment has that type.
    for (DocAttach docAtt : doc.getContent().getAttaches()) {
      if (!docAtt.getAttachType().getBaseSystemName()
          .equals(systemTypeAttach)) {
        return docAtt;
      }
    }
    return null;
  }

  /**
   * Преобразовать базу в строку 
   * @param encoder Base64.Encoder
   * @param byteCert массив байтов
   * @return String
   */
  public static String getBase64Cert(Base64.Encoder encoder, byte[] byteCert) {
    StringBuffer certBase64 = new StringBuffer();

    // Wraps the Base64 text in PEM certificate header and footer lines.
    certBase64.append(BEGIN_CERT);
    certBase64.append("\n");
    certBase64.append(encoder.encodeToString(byteCert));
    certBase64.append("\n");
    certBase64.append(END_CERT);

    return certBase64.toString();
  }

  /**
   * Проверить, начинается ли одна из первых строк файла с XML-заголовка.
   * @param file - проверяемый файл.
   */
  public static boolean isXML(File file) throws IOException {
    boolean retValue = false;
    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    String buff;
    // Looks at most at the first 101 lines (indexes 0 to 100), read in the platform default
    // charset. Leading whitespace before "<?xml" is allowed.
    for (int index = 0; (buff = reader.readLine()) != null && index <= 100; index++) {
      buff = buff.trim();
      if (buff.length() > 0 && buff.startsWith("<?xml")) {
        retValue = true;
        break;
      }
    }
    reader.close();
    return retValue;
  }

 /**
   * Удаление директории.
   * @param tempDir - директория на удаление.
   */
  public static void deleteDir(File tempDir) {
    // Only direct entries are removed. The directory itself can only be deleted when it holds no
    // non-empty subdirectories.
    File[] files = tempDir.listFiles();
    for (int i = 0; i < files.length; i++) {
      files[i].delete();
    }

    tempDir.delete();
  }

  public static byte[] getFileContent(File file) throws Exception {
    FileInputStream stream = new FileInputStream(file);
    try {
      return getFileContent(stream);
    } finally {
      stream.close();
    }
  }

  public static byte[] getFileContent(InputStream is) throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    StreamPump.pumpStreams(is, baos);
    return baos.toByteArray();
  }

  /**
   * Метод для отображения информации о сертификате посредством используемого по умолчанию приложения
   * @param signKey - Электронно-цифровая подпись
   */
  public static void showMSCert(SignKey signKey) throws Exception {
      SignAlgorithm signAlgorithm = (SignAlgorithm)signKey.getAlgorithm();  
      KeyStore keyStore = signAlgorithm.getKeyStore(null);
      PublicKey publicKey = (PublicKey)(keyStore.getKey(signKey.getPublicKeyRef(), null));
      MSCertificate cert = ((MSCertPublicKey)publicKey).getCertificate();

      // The certificate is looked up by the key's public key reference. When it is absent, the
      // user gets an error dialog and an error log entry instead of an exception.
      if (cert == null){
          String msg = "Сертификат: "+ signKey.getName() + " "+ signKey.getPublicKeyRef() + " отсутствует в хранилище сертификатов";
          JOptionPane.showMessageDialog(UITools.getActiveWindow(),
                                        msg,
                                        "Ошибка", JOptionPane.ERROR_MESSAGE);
          Log.error(msg);
          return;
      }
      showMSCert(cert);
  }


  /**
   * Метод для отображения информации о сертификате посредством используемого по умолчанию приложения
   * @param cert сертификат
   */
  public static void showMSCert(MSCertificate cert) {
      if (cert == null){
          String msg = "Сертификат отсутствует в хранилище сертификатов.";
          JOptionPane.showMessageDialog(UITools.getActiveWindow(), 
                                        msg,
                                        "Ошибка", JOptionPane.ERROR_MESSAGE);
          Log.error(msg);
          return;
      }
      cert.showViewDialog();
  }

  /**
   * Получить сертификат из файла с подписью
   * @param file файл с подписью
   * @return MSCertificate сертификат
   * @throws IOException Иошибка ввода-вывода
   */
  public static MSCertificate getCertFromSign(File file) throws IOException {
    List<MSCertificate> certificateList = getCertificatesFromSign(file);
    // Returns the first certificate in the store, or null when it holds none.
    if (certificateList!=null && !certificateList.isEmpty()) {
       return certificateList.get(0);
    }
    return null;
  }

  /**
   * Получить сертификат из потока с подписью
   * @param stream поток с подписью
   * @return MSCertificate сертификат
   * @throws IOException Иошибка ввода-вывода
   */
  public static MSCertificate getCertFromSign(InputStream stream)
      throws IOException {
    return getCertFromSign(stream, true);
  }

  /**
   * Получить сертификат из потока с подписью
   * @param stream поток с подписью
   * @param closeStream признак  - закрывать ли поток после ркботы
   * @return MSCertificate сертификат
   * @throws IOException Иошибка ввода-вывода
   */
  public static MSCertificate getCertFromSign(InputStream stream, boolean closeStream)
      throws IOException {
    MSCertificate retValue;
    // The signature is copied to a temporary file because the certificate store can only be opened
    // from a file. The temporary file is always deleted afterwards.
    File certFile = File.createTempFile("cert", null);
    try {
       OutputStream os = new FileOutputStream(certFile);
       try {
         StreamPump.pumpStreams(stream, os);
       } catch (Exception ex) {
         Log.error("Ошибка при копировании потоков", ex);
         throw new IOException("Ошибка при копировании потоков", ex);
       } finally {
         os.flush();
         os.close();
       }

       retValue = getCertFromSign(certFile);
    } finally {
      // The caller's stream is closed only when closeStream is set.
      if (closeStream)
        stream.close();
      if (certFile != null){ certFile.delete();}
    }

    return retValue;
  }

  /**
   * Получить список сертификатов из файла с подписью
   * @param file файл с подписью
   * @return List сертификат
   * @throws IOException Иошибка ввода-вывода
   */
  public static java.util.List<MSCertificate> getCertificatesFromSign(File file) throws IOException {
    MSCertificateStore msStore =
        MSCertificateStore.openFileStore(null, file, false, false);
    try {
      return msStore.getCertificateList();
    } finally {
      msStore.close();
    }
  }

  /**
   * Обновить данные по электроной цифровой подписи
   * @param signBlock SignBlock
   * @param is InputStream
   * @throws Exception Ошибка при работе с БД
   */
  public static void createSignBlockData(SignBlock signBlock, InputStream is) throws
      Exception {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      byte[] buf = new byte[4];
      byte[] signBlockData = signBlock.getData();
      if (signBlockData != null && signBlockData.length > 0) {
        // The block starts with a 4-byte little-endian entry count followed by entries, each a
        // 4-byte length and then the bytes. The count is raised in place and the old entries are
        // kept; with no data, the count starts at 1. Example: empty data plus a 10-byte stream
        // gives [1,0,0,0][10,0,0,0] and then the 10 bytes.
        int n = LittleEndian.intFromBytes(signBlockData, 0);
        n++;
        LittleEndian.intToBytes(buf, 0, n);
        System.arraycopy(buf, 0, signBlockData, 0, buf.length);
        baos.write(signBlockData);
      } else {
        LittleEndian.intToBytes(buf, 0, 1);
        baos.write(buf);
      }
      // The length prefix comes from available(), so the stream must report its whole remaining
      // size before reading starts. The stream is always closed, even when copying fails.
      LittleEndian.intToBytes(buf, 0, is.available());
      baos.write(buf);
      try {
        try {
          StreamPump.pumpStreams(is, baos);
        } finally {
          baos.flush();
        }
      } finally {
        is.close();
      }
      signBlock.setData(baos.toByteArray());
    } finally {
      baos.close();
    }
  }

/**
 *
 * Обновить сведения по периоду хранения заданной даты
 * @param date дата хранения
 * @throws Exception Ошибка при работе с БД
 */
public static void updateArchPeriod(Date date) throws Exception {
    ArchPeriodManager archPeriodManager = Session.getCoreManager()
        .getArchPeriodManager();
    // Each lookup throws when the period is missing, and any exception from it is taken as missing
    // and leads to a save. The year period is looked up through getArchPeriodByDate. Calling this
    // again for a date that is already registered saves nothing.
    try {
        archPeriodManager.getArchPeriodByDate(date);
    } catch (Exception ignore) {
        archPeriodManager.save(new ArchPeriodByYear(date));
    }
    try {
        archPeriodManager.getArchPeriodByDay(date);
    } catch (Exception ignore) {
        archPeriodManager.save(new ArchPeriodByDay(date));
    }
    try {
        archPeriodManager.getArchPeriodByMonth(date);
    } catch (Exception ignore) {
        archPeriodManager.save(new ArchPeriodByMonth(date));
    }
    try {
        archPeriodManager.getArchPeriodByWeek(date);
    } catch (Exception ignore) {
        archPeriodManager.save(new ArchPeriodByWeek(date));
    }
}

/**
 * Выполняет метод methodName с указанного класса
 * @param _class DUNAccessContext
 * @param methodName имя метода
 * @return boolean true - метод выполнен, false - ошибка при выполнении
 */
public static boolean runMethod(final DUNAccessContext _class, String methodName) {
    Class<? extends DUNAccessContext> contextClass = _class.getClass();
    Method method;
    try {
        // getMethod looks up public methods without parameters only. A missing method, an access
        // error, or an exception thrown by the method gives false.
        method = contextClass.getMethod(methodName);
    } catch (NoSuchMethodException e) {
        return false;
    }

    if (method.getName().equals(methodName)) {
        try {
            method.invoke(_class);
        } catch (IllegalAccessException e) {
           return false;
        } catch (InvocationTargetException e) {
           return false;
        }
    }
    return true;
}

/**
 * Устанавливает значние fieldName в классе ProxyAccessContext
 * @param proxyAccessContext ProxyAccessContext
 * @param fieldName имя поля
 * @param value устанавливаемое значение
 */
public static void setPrivateValue(ProxyAccessContext proxyAccessContext, String fieldName, Object value) {
  Class<? extends ProxyAccessContext> contextClass = proxyAccessContext.getClass();
  Field field;
  try {
    // getField resolves public fields, including inherited ones; otherwise declared fields of the
    // class and its superclasses are searched. An unknown name, or a failure to set the field,
    // returns silently.
    field = contextClass.getField(fieldName);
  } catch (NoSuchFieldException e) {
    field = findDeclaredField(contextClass, fieldName);
    if (field == null) {
      return;
    }
  }
  field.setAccessible(true);
  try {
    field.set(proxyAccessContext, value);
  } catch (IllegalAccessException e) {
    return;
  }
  return;
}

private static Field findDeclaredField(Class<?> c, String name) {
  for (; c != null; c = c.getSuperclass()) {
    try {
      return c.getDeclaredField(name);
    } catch (NoSuchFieldException e) {
    }
  }
  return null;
}

public static String IS_VIEW_ALL_DOCS = "isViewAllDocs";
public static boolean isViewAllDocs;

  static {
    // Missing setting means true; any value other than "true" (ignoring case) means false.
    isViewAllDocs =  ConfigFactory.getDefaultConfig().
      getProperty(IS_VIEW_ALL_DOCS, "true").equalsIgnoreCase("true");
	}


  /**
   * Обновляет значение параметра replace директории в файле конфигурации.
   * @param file файл конфигурации
   * @param search искомый параметр
   */
  public static void replaceCFGProperty(File file, String search, String replace) throws IOException {

    // Nothing is rewritten when the loaded default config already holds this value, compared
    // ignoring case. The file on disk is not checked.
    if (ConfigFactory.getDefaultConfig().getProperty(search, "").equalsIgnoreCase(replace)) {
    	return;
    }
    
    boolean isReplace = false;
    String encoding = System.getProperty("file.encoding");

    // The temporary file is made next to the target, so renameTo moves it within the same
    // directory.
    File temp = CFile.createTempFile(file.getName(),".temp",file.getParentFile());
    try{

        // запись во временный файл
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), encoding));
        try{

            // чтение из файла
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            try{

                while (true) {
                    String line = br.readLine();
                    if (line == null)
                        break;

                    // Empty lines are copied as they are, so the file layout is kept.
                    if (line.length() == 0) {
                        bw.newLine();
                        continue;
                    }

                    // A line matches when the text before its first '=' equals the key.
                    // Example: with key "dir", value "D:\new" and line "dir=C:\old", the result is
                    // "dir=D:\new".
                    String replaceLine = processLine(line, search, replace);
                    // processLine hands back the same line when its key is another.
                    if (replaceLine != line)
                    	isReplace = true;
                    
                    bw.write(replaceLine);
                    Log.debug("Запись в " + file.getName() + ": " + line);
                    bw.newLine();

                }
                
                // When no line held the key, a "key=value" line is added at the end.
                if (!isReplace){
                	bw.write(search + "=" + replace);
                	bw.newLine();
                }                

            }

            finally{
                br.close();
            }
        }

        finally{
            bw.flush();
            bw.close();
        }

        // The original is deleted first because renameTo does not overwrite an existing file.
        if (!file.delete()) {
            Log.error("Ошибка: файл '" + file + "' не удален!");
        }

        if (!temp.renameTo(file))
        	Log.error("Ошибка: файл '" + file + "' не переименован!");                       
    }

    finally{
        // после успешного переименования временного файла уже нет
        if (temp.exists() && !temp.delete()) {
            Log.error("Ошибка: файл '" + temp + "' не удален!");
        }
    }

  }

	private static String processLine(String originLine,
			String search, String replace) {
		int index = originLine.indexOf(search);		
		if(index == -1)
			return originLine;		
				
        StringBuffer buffer = new StringBuffer();        
		// Everything after the first '=' is replaced when the text before it is the key. Any other
		// line is kept unchanged, and a null replacement leaves "key=".
		int equalCharIndex = originLine.indexOf("=");
		
		if (equalCharIndex == -1 || !originLine.substring(0, equalCharIndex).trim().equals(search))
			return originLine;
		else
			buffer.append(originLine.substring(0,equalCharIndex + 1));				
		
		buffer.append(replace == null ? "" : replace);						
		return buffer.toString();
	}

  /** SQL запрос документов по имени и значению текстового параметра вложения */
  private static final String SQL_GET_DOC_ID_BY_ATTACH_PARAM =
	    "SELECT DA.DOC FROM DocAttach DA, AttachParams AP WHERE DA.ID = AP.Attach AND AP.Name=? AND AP.ValueData=?";

  /**
   * Получить документ по имени и значением текстового параметра вложения. 
   * @param attachParamValue значение текстового параметра документа
   * @param attachParamName имя текстового параметра документа
   * @return
   * @throws SQLException
   */
  public static List<Doc> getDocsByDocAttachParam(final String attachParamValue, final String attachParamName) throws Exception {
	  
	DefaultSelectCriteria select = new DefaultSelectCriteria(); 
	select.addSelectCondition(new IDocSelectCondition() {
		
		// Binds the name and then the value, matching the placeholder order in the subquery. The
		// method takes the value first and the name second, so the order flips here. It returns
		// the next free index for any later condition.
		public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
			stmt.setString(index++, attachParamName);
			stmt.setString(index++, attachParamValue);
			return index;
		}
		
		public String getSelectQuery(String query) {
			return query + " AND Doc.ID IN ("
					+ SQL_GET_DOC_ID_BY_ATTACH_PARAM + ")";
		}		
	});
	
	return select.getDocList();  
  }
  
  /**
   * Получить документ по ID пакета доставки. 
   * @param packetId ID пакета доставки
   * @return
   * @throws SQLException
   */
  public static List<Doc> getDocsByDocumentCirculationID(String packetId) throws Exception {	 
	return getDocsByDocAttachParam(packetId, "PACKET_ID");  
  }
  
  /**
   * Получить идентификатор пакета доставки.
   * @param doc Документ.
   * @return packetId ID пакета доставки.
   */
  public static String getDocumentCirculationID(Doc doc){
	String packetId = null;
	if (doc != null && doc.getContent() != null && doc.getContent().getAttaches() != null){
		// Only the first attachment that has data is examined. If it has no PACKET_ID, the result
		// is whatever getTextParam returns, and later attachments are not checked.
		for(DocAttach docAttach : doc.getContent().getAttaches()){
			if (docAttach != null && docAttach.getData() != null) {
				packetId = docAttach.getData().getTextParam("PACKET_ID");
				break;
			}
		}
	}
	return packetId;  
  }

}
