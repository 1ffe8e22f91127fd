/*
 * Builds an outgoing request that asks the BSS side for the delivery status of every T_RNK_OUT
 * record whose STATUS is still null, and packs it into a zip in the out directory. The constructor
 * hands the Properties to BSSConfig.setConfig, checks or creates the working directories and logs
 * each setting. It does all of this only while BSSConfig.getConfig() is null. doRequest wraps
 * createPackage in a database connection. createPackage gets its message from
 * createTransferRrequestMessage, which in turn takes its XML body from
 * createTransferRrequestMessageBody. With no body nothing is written. Otherwise a counter is
 * advanced, the message XML is stored, package and message rows are inserted, and the message file
 * is zipped.
 */
package ru.priretec.gz.tools.exchange.bss;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;
import ru.priretec.gz.tools.exchange.bss.data.Package;
import ru.priretec.gz.tools.exchange.bss.xml.XMLUtil;
import ru.priretec.gz.tools.util.archive.Zip;

public class BSSRequest 
{
  private static final Log LOG = Log.getLogger(BSSRequest.class.getName());
    
  /**
   * Only the first instance in a process validates or logs anything; a config passed to any later
   * instance is dropped without a log line.
   */
  public BSSRequest(Properties config) throws Exception
  {
    // если конфиг уже задан, то больше ничего не делаем.
    if (BSSConfig.getConfig() != null)
      return;
    
    // задаем конфиг
    BSSConfig.setConfig(config);
    
    // Most keys below are only logged, not checked, so a missing key appears in the log as 'null'.
    String val;    
    val = config.getProperty("import.enabled");
    LOG.config("import.enabled: '" + val + "'");

    val = config.getProperty("export.enabled");
    LOG.config("export.enabled: '" + val + "'");

    val = config.getProperty("source.directory");
    LOG.config("source.directory: '" + val + "'");
    {
      // source.directory must already exist and be a directory, otherwise construction fails with
      // FileNotFoundException; if the key is absent, new File(null) throws NullPointerException
      // instead.
      File sourceDirectory = new File(val);
      if ( sourceDirectory.exists() && sourceDirectory.isDirectory() )
        /*OK*/;
      else
        throw new FileNotFoundException(val);
    }
    
    val = config.getProperty("extraction.directory");
    LOG.config("extraction.directory: '" + val + "'");
    {
      File extractionDirectory = new File(val);
      // The extraction, target and out directories are created with their parents when missing; if
      // a plain file already has that path, exists() is true and it is left alone.
      if ( !extractionDirectory.exists() )
        extractionDirectory.mkdirs();
    }

    val = config.getProperty("target.directory");
    LOG.config("target.directory: '" + val + "'");
    {
      File targetDirectory = new File(val);
      if ( !targetDirectory.exists() )
        targetDirectory.mkdirs();
    }

    val = config.getProperty("out.directory");
    LOG.config("out.directory: '" + val + "'");
    {
      File targetDirectory = new File(val);
      if ( !targetDirectory.exists() )
        targetDirectory.mkdirs();
    }
    
    val = config.getProperty("import.database.tablename.prefix");
    LOG.config("import.database.tablename.prefix: '" + val + "'");
    
    val = config.getProperty("export.database.tablename.prefix");
    LOG.config("export.database.tablename.prefix: '" + val + "'");
    
    val = config.getProperty("database.counter.table");
    LOG.config("database.counter.table.name: '" + val + "'");

    val = config.getProperty("database.package.table");
    LOG.config("database.package.table.name: '" + val + "'");

    val = config.getProperty("database.message.table");
    LOG.config("database.message.table.name: '" + val + "'");
    
    val = config.getProperty("package.pattern");
    LOG.config("package.pattern: '" + val + "'");
    
    val = config.getProperty("package.dateformat");
    LOG.config("package.dateformat: '" + val + "'");

    val = config.getProperty("message.pattern");
    LOG.config("message.pattern: '" + val + "'");
    
    val = config.getProperty("message.dateformat");
    LOG.config("message.dateformat: '" + val + "'");
    
    val = config.getProperty("file.encoding");
    LOG.config("file.encoding: '" + val + "'");
    
    val = config.getProperty("import.exec");
    LOG.config("import.exec: '" + val + "'");

    val = config.getProperty("export.exec");
    LOG.config("export.exec: '" + val + "'");

    val = config.getProperty("site.message.body.id.bss");
    LOG.config("site.message.body.id.bss: '" + val + "'");

    val = config.getProperty("site.message.body.id.priretec");
    LOG.config("site.message.body.id.priretec: '" + val + "'");

    val = config.getProperty("site.message.id.priretec");
    LOG.config("site.message.id.priretec: '" + val + "'");

    val = config.getProperty("site.message.id.bss");
    LOG.config("site.message.id.bss: '" + val + "'");
    
    val = config.getProperty("site.package.id.priretec");
    LOG.config("site.package.id.priretec: '" + val + "'");

    val = config.getProperty("site.package.id.bss");
    LOG.config("site.package.id.bss: '" + val + "'");
    
    val = config.getProperty("transport.modify.type.changed");
    LOG.config("transport.modify.type.changed: '" + val + "'");

    val = config.getProperty("transport.modify.type.deleted");
    LOG.config("transport.modify.type.deleted: '" + val + "'");

    val = config.getProperty("direction.in");
    LOG.config("direction.in: '" + val + "'");

    val = config.getProperty("direction.out");
    LOG.config("direction.out: '" + val + "'");

    val = config.getProperty("message.type.in.transport");
    LOG.config("message.type.in.transport: '" + val + "'");
    
    val = config.getProperty("message.type.in.transfer.request");
    LOG.config("message.type.in.transfer.request: '" + val + "'");
    
    val = config.getProperty("message.type.in.transfer.reply");
    LOG.config("message.type.in.transfer.reply: '" + val + "'");

    val = config.getProperty("message.type.out.regkkon");
    LOG.config("message.type.out.regkkon: '" + val + "'");
    
    val = config.getProperty("message.type.out.transfer.request");
    LOG.config("message.type.out.transfer.request: '" + val + "'");
    
    val = config.getProperty("message.type.out.transfer.reply");
    LOG.config("message.type.out.transfer.reply: '" + val + "'");
    
  }
  
  /**
   * Opens a connection only when DBUtil reports it closed, and then closes only that one in
   * finally, so a caller that already holds an open connection keeps it. Any exception is logged
   * as severe and not rethrown.
   */
  public void doRequest()
  {
    try
    {
      DBUtil dbUtil = DBUtil.getInstance();
     
      boolean closeConnection = dbUtil.isClosed();
      if (closeConnection)
        dbUtil.openConnection();
      
      try
      {
        // собираем пакет
        createPackage();
      }
      finally
      {
        if (closeConnection)
          dbUtil.closeConnection();
      }
    }
    catch (Exception ex)
    {
      LOG.severe("", ex);
    }
  }

  /**
   * Returns null when there is nothing to ask about. The package name varies only by the current
   * time formatted with the configured package date format.
   */
  private Package createPackage()
    throws IOException, SQLException, ParseException
  {
    // создаем исходящий пакет с исходящим сообщением
    Message transferRequest = createTransferRrequestMessage();
    if (transferRequest == null)
      return null;
    
    DBUtil dbUtil = DBUtil.getInstance();
    String packageDateStr = BSSConfig.getPackageDateFormat().format(new Date()); 
    File outDir = new File(BSSConfig.getOutDirectory());
    String packageFileName = this.generatePackageName(packageDateStr);
    File packageFile = new File(outDir, packageFileName);
    Package package18s = new Package(packageFile, BSSConfig.getOutDirection());
    LOG.finest("saving outgoing package info: '" + package18s + "'");
    // The package row goes in first because insertMessage is given that package. Both rows are
    // written before the zip file exists.
    dbUtil.insertPackage(package18s);
    LOG.finest("saving outgoing message info: '" + transferRequest + "'");
    dbUtil.insertMessage(package18s, transferRequest);
    // запаковываем файл сообщения в пакет
    Zip zip = new Zip(packageFile);
    // The zip is closed in finally, even when zipping the message file fails.
    try
    {
      zip.zip(transferRequest.getFile(), outDir, true);
    }
    finally
    {
      zip.close();
    }
    // возвращаем вновь созданный пакет
    return package18s;
  }

  /**
   * Returns null when the body is null, so no counter is advanced and no file is written. The
   * message number is the stored counter plus one.
   */
  private Message createTransferRrequestMessage()
    throws IOException, SQLException
  {
    LOG.finest("creating outgoing message");
    // генерируем тело сообщения
    StringBuffer messageBody = createTransferRrequestMessageBody(); 
    // нет сообщений без статуса - запрашивать нечего
    if (messageBody == null)
      return null;
    String messageType = BSSConfig.getOutTransferRequestMessageType();
    // получаем последний порядковый номер исходящего сообщения данного типа
    // (в сторону бисквита)
    DBUtil dbUtil = DBUtil.getInstance();
    // Example: with message type T and out direction O the counter key is T_SEQ_NUMBER_O. A stored
    // value of 6 gives this message number 7 and the file name <priretec>_<bss>_T_7.xml.
    String counterName = 
        messageType + "_" + "SEQ_NUMBER" + "_" + BSSConfig.getOutDirection();
    int lastIDValue = dbUtil.getLastID(counterName) + 1;
    // генерируем имя файла для сообщений
    String messageFileName = generateMessageName(messageType, lastIDValue);
    File messageFile = new File(BSSConfig.getOutDirectory(), messageFileName);
    // создаем запись об исходящем сообщении
    Message message = new Message("", 
                                  "Запрос статуса доставки сообщений",
                                  "0",
                                  "0",
                                  messageBody.length(),
                                  BSSConfig.getPriretecSiteMessageID(),
                                  BSSConfig.getBSSSiteMessageID(),
                                  lastIDValue,
                                  messageType,
                                  "1",
                                  messageFile);
    // The new number is saved before the XML is written, so it is already taken even if
    // storeMessage then throws.
    dbUtil.setLastID(counterName, lastIDValue);
    LOG.finest("storing outgoing message: " + message);
    XMLUtil xmlUtil = XMLUtil.getInstance();    
    // The receiver and sender body IDs passed here are the same two values written into the body's
    // root RECEIVER_ID and SENDER_ID.
    xmlUtil.storeMessage(message, 
                         messageBody.toString(), 
                         BSSConfig.getBSSSiteMessageBodyID(), 
                         BSSConfig.getPriretecSiteMessageBodyID());
    return message;
  }

  /**
   * Returns null when no row has a null STATUS. Otherwise it returns one root MSG element with a
   * child per row, in ascending SEQ_NUMBER order. Example: rows 3 and 5 give <MSG RECEIVER_ID="b"
   * SENDER_ID="p" action="return_status"><MSG QUEUE_NAME="q" SEQ_NUMBER="3"/><MSG QUEUE_NAME="q"
   * SEQ_NUMBER="5"/></MSG>.
   */
  private StringBuffer createTransferRrequestMessageBody()
  throws IOException, SQLException
  {
    StringBuffer ret = null;
    DBUtil dbUtil = DBUtil.getInstance();
    // The query runs inside a DBUtil transaction that closeTransaction ends in finally, whether or
    // not the query fails.
    dbUtil.openTransaction();
    try
    {
      String sql = 
          "SELECT SEQ_NUMBER FROM T_RNK_OUT WHERE STATUS IS NULL ORDER BY SEQ_NUMBER";
      
      Statement st = dbUtil.createStatement();
      try
      {
        ResultSet rs = st.executeQuery(sql);
        
        while (rs.next())
        {
          // The root opening tag is created on the first row only, which is what lets an empty
          // result stay null.
          if (ret == null)
          {
            ret = new StringBuffer("<");
            ret.append("MSG");
            ret.append(" RECEIVER_ID=\"").append(BSSConfig.getBSSSiteMessageBodyID());
            ret.append("\" SENDER_ID=\"").append(BSSConfig.getPriretecSiteMessageBodyID());
            ret.append("\" action=\"return_status\">");
          }
          
          int id = rs.getInt("SEQ_NUMBER");
          
          // Every child carries the same QUEUE_NAME, the configured out regkkon message type; only
          // SEQ_NUMBER changes.
          ret.append("<").append("MSG");
          ret.append(" QUEUE_NAME=\"");
          ret.append(BSSConfig.getOutRegkkonMessageType());
          ret.append("\" SEQ_NUMBER=\"");
          ret.append(String.valueOf(id));
          ret.append("\"/>");
        }
        
        // The root is closed only when it was opened.
        if (ret != null)
          ret.append("</").append("MSG").append(">");
      }
      finally
      {
        // The statement is closed before the transaction ends, including when executeQuery throws.
        st.close();
      }
    }
    finally
    {
      dbUtil.closeTransaction();
    }
    
    return ret;
  }
  
  /**
   * Генерирование имени исходящего файла с сообщениями
   */
  private String generateMessageName(String messageType, int seqNumber)
  {
    // Sender site first, then receiver: "<priretec>_<bss>_<type>_42.xml".
    StringBuffer fileName = new StringBuffer();
    
    fileName.append(BSSConfig.getPriretecSiteMessageID()); 
    fileName.append("_");
    fileName.append(BSSConfig.getBSSSiteMessageID());
    fileName.append("_");
    fileName.append(messageType);
    fileName.append("_");
    fileName.append( seqNumber);
    fileName.append(".xml");
    
    return fileName.toString();
  }

  private String generatePackageName(String date)
  {
    // Unlike message names, the BSS site comes first: "msg_<bss>_<priretec>_<date>.zip".
    StringBuffer ret = new StringBuffer();
    ret.append("msg");
    ret.append("_");
    ret.append(BSSConfig.getBSSSitePackageID());
    ret.append("_");
    ret.append(BSSConfig.getPriretecSitePackageID());
    ret.append("_");
    ret.append(date);
    ret.append(".zip");
    return ret.toString();
  }
  
  
}
