/*
 * Runs one exchange cycle over files and the database. The constructor first publishes the
 * Properties through BSSConfig, which every later step reads, and then prepares the working
 * directories. doExchange opens the DBUtil connection only if it is closed, and closes only a
 * connection it opened itself. In between it optionally imports and then runs the import command,
 * and optionally runs the export command and then exports. processOutMessages then adds a
 * delivery-status request to the gathered outgoing messages. It records the package and message
 * rows through DBUtil and zips the message files into one package in the out directory.
 */
package ru.priretec.gz.tools.exchange.bss;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;
import ru.priretec.gz.tools.exchange.bss.xml.XMLUtil;
import ru.priretec.gz.tools.util.Executor;
import ru.priretec.gz.tools.util.archive.Zip;

public class BSSExchange {

  private static final Log LOG = Log.getLogger(BSSExchange.class.getName());
  
  
  /**
   * Throws FileNotFoundException when source.directory is not an existing directory. An absent
   * directory key fails even earlier, because new File(null) throws NullPointerException.
   */
  public BSSExchange(Properties config) throws Exception {
    
    // Set before any check, so BSSConfig keeps this configuration even if the constructor later
    // throws.
    BSSConfig.setConfig(config);
    
    String value;
    
    // These values are only logged here. export.enabled is read again on every doExchange call.
    value = config.getProperty("import.enabled");
    LOG.config("import.enabled: '"+value+"'");
    value = config.getProperty("export.enabled");
    LOG.config("export.enabled: '"+value+"'");
    
    value = config.getProperty("source.directory");
    LOG.config("source.directory: '"+value+"'");
    File sourceDirectory = new File(value);
    if (!sourceDirectory.exists() || !sourceDirectory.isDirectory()) throw new FileNotFoundException(value);

    value = config.getProperty("extraction.directory");
    LOG.config("extraction.directory: '"+value+"'");
    File extractionDirectory = new File(value);
    // Created with any missing parents, unlike the source directory, which must already exist.
    if (!extractionDirectory.exists()) extractionDirectory.mkdirs();
    
    value = config.getProperty("target.directory");
    LOG.config("target.directory: '"+value+"'");
    File targetDirectory = new File(value);
    if (!targetDirectory.exists()) targetDirectory.mkdirs();
    
    value = config.getProperty("out.directory");
    LOG.config("out.directory: '"+value+"'");
    File outDirectory = new File(value);
    if (!outDirectory.exists()) outDirectory.mkdirs();
    
    
    value = config.getProperty("import.database.tablename.prefix");
    LOG.config("import.database.tablename.prefix: '"+value+"'");
    value = config.getProperty("export.database.tablename.prefix");
    LOG.config("export.database.tablename.prefix: '"+value+"'");
    value = config.getProperty("import.database.tablename.prefix.contract");
    LOG.config("import.database.tablename.prefix.contract: '"+value+"'");
    value = config.getProperty("import.database.tablename.prefix.contract.rnc");
    LOG.config("import.database.tablename.prefix.contract.rnc: '"+value+"'");
    value = config.getProperty("database.counter.table");
    LOG.config("database.counter.table.name: '"+value+"'");
    value = config.getProperty("database.package.table");
    LOG.config("database.package.table.name: '"+value+"'");
    value = config.getProperty("database.message.table");
    LOG.config("database.message.table.name: '"+value+"'");
    
    value = config.getProperty("package.pattern");
    LOG.config("package.pattern: '"+value+"'");
    value = config.getProperty("package.dateformat");
    LOG.config("package.dateformat: '"+value+"'");
    value = config.getProperty("message.pattern");
    LOG.config("message.pattern: '"+value+"'");
    value = config.getProperty("message.dateformat");
    LOG.config("message.dateformat: '"+value+"'");
    value = config.getProperty("file.encoding");
    LOG.config("file.encoding: '"+value+"'");

    value = config.getProperty("import.exec");
    LOG.config("import.exec: '"+value+"'");
    value = config.getProperty("export.exec");
    LOG.config("export.exec: '"+value+"'");
    
    value = config.getProperty("site.message.body.id.bss");
    LOG.config("site.message.body.id.bss: '"+value+"'");
    value = config.getProperty("site.message.body.id.priretec");
    LOG.config("site.message.body.id.priretec: '"+value+"'");

    value = config.getProperty("site.message.id.priretec");
    LOG.config("site.message.id.priretec: '"+value+"'");
    value = config.getProperty("site.message.id.bss");
    LOG.config("site.message.id.bss: '"+value+"'");
    
    value = config.getProperty("site.package.id.priretec");
    LOG.config("site.package.id.priretec: '"+value+"'");
    value = config.getProperty("site.package.id.bss");
    LOG.config("site.package.id.bss: '"+value+"'");
    
    value = config.getProperty("transport.modify.type.changed");
    LOG.config("transport.modify.type.changed: '"+value+"'");
    value = config.getProperty("transport.modify.type.deleted");
    LOG.config("transport.modify.type.deleted: '"+value+"'");
    
    value = config.getProperty("direction.in");
    LOG.config("direction.in: '"+value+"'");
    value = config.getProperty("direction.out");
    LOG.config("direction.out: '"+value+"'");
    
    value = config.getProperty("message.type.in.transport");
    LOG.config("message.type.in.transport: '"+value+"'");
    value = config.getProperty("message.type.in.transfer.request");
    LOG.config("message.type.in.transfer.request: '"+value+"'");
    value = config.getProperty("message.type.in.transfer.reply");
    LOG.config("message.type.in.transfer.reply: '"+value+"'");
    value = config.getProperty("message.type.in.contract");
    LOG.config("message.type.in.contract: '"+value+"'");
    value = config.getProperty("message.type.in.contract.rnc");
    LOG.config("message.type.in.contract.rnc: '"+value+"'");
    
    value = config.getProperty("message.type.out.regkkon");
    LOG.config("message.type.out.regkkon: '"+value+"'");
    value = config.getProperty("message.type.out.transfer.request");
    LOG.config("message.type.out.transfer.request: '"+value+"'");
    value = config.getProperty("message.type.out.transfer.reply");
    LOG.config("message.type.out.transfer.reply: '"+value+"'");
    
  }
  
  /**
   * Every exception is caught and logged as severe, so callers never see a failure.
   */
  public void doExchange() {
    LOG.finest("exchange started");
    try {
      DBUtil dbutil = DBUtil.getInstance();
      // Remembers whether it had to open the connection, so that finally closes only a connection
      // opened here.
      boolean closed = dbutil.isClosed();
      if (closed) dbutil.openConnection();
      try {
        
        boolean isImportEnabled = BSSConfig.isImportEnabled();
        List<Message> outMessages = new ArrayList<Message>();
        if (isImportEnabled) {
          List<Message> importOut = doImport();
          if (importOut != null) outMessages.addAll(importOut);
          // Runs even when doImport returned null. A non-zero exit code throws, which skips export
          // and processOutMessages while finally still closes the connection.
          doAfterImport();
        }
        
        // BSSConfig has no getter for this key, so it is read directly, with the same
        // Boolean.valueOf rule.
        String exportEnabled = BSSConfig.getConfig().getProperty("export.enabled");
        boolean isExportEnabled = Boolean.valueOf(exportEnabled);
        if (isExportEnabled) {
          // A non-zero exit here also drops any messages already gathered from import, because
          // processOutMessages is never reached.
          doBeforeExport();
          List<Message> exportOut = doExport();
          if (exportOut != null) outMessages.addAll(exportOut);
        }
        
        // With both import and export disabled, the list is empty and nothing is written.
        processOutMessages(outMessages);
        
      } finally {
        if (closed) dbutil.closeConnection();
      }
    } catch(Exception e) {
      LOG.severe("",e);
    } finally {
      LOG.finest("exchange finished");
    }
  }

  /**
   * Ignores import.enabled and export.enabled, and always runs the export command and then
   * doExport.
   */
  public void doExportOnly() {
    try {
      DBUtil dbutil = DBUtil.getInstance();
      boolean closed = dbutil.isClosed();
      if (closed) dbutil.openConnection();
      try {
        doBeforeExport();
        List<Message> exportOut = doExport();
        // A null result from doExport is accepted, because processOutMessages returns early on
        // null.
        processOutMessages(exportOut);
      } finally {
        if (closed) dbutil.closeConnection();
      }
    } catch(Exception e) {
      LOG.severe("",e);
    }
  }

  private List<Message> doImport() {
    BSSImport bssImport = new BSSImport();
    return bssImport.doImport();
  }


  /**
   * Passes the import.exec value to the default Executor. For example, an exit code of 2 throws
   * RuntimeException with the message "error executing '<cmd>': 2".
   */
  private void doAfterImport() throws Exception {
    String importExec = BSSConfig.getImportExec();
    LOG.finest("executing: '"+importExec+"'");
    int result = Executor.getDefault().exec(importExec);
    if (result != 0) throw new RuntimeException("error executing '"+importExec+"': "+result);
  }

  private void doBeforeExport() throws Exception {
    String exportExec = BSSConfig.getExportExec();
    LOG.finest("executing: '"+exportExec+"'");
    int result = Executor.getDefault().exec(exportExec);
    if (result != 0) throw new RuntimeException("error executing '"+exportExec+"': "+result);
  }

  private List<Message> doExport() {
    BSSExport bssExport = new BSSExport();
    return bssExport.doExport();
  }

  /**
   * Returns without writing anything when the list is null or empty.
   */
  private void processOutMessages(List<Message> outMessages) throws Exception {
    if (outMessages == null || outMessages.size() == 0) return;
    // One timestamp is taken per package and used only in the package file name.
    String date = BSSConfig.getPackageDateFormat().format(new Date());  
    // The request is built before it is added, so its body lists only the other messages. It is
    // then added to the passed list itself so that it travels in the same package.
    Message transferRrequestMessage = createTransferRrequestMessage(outMessages);
    outMessages.add(transferRrequestMessage);
    DBUtil dbutil = DBUtil.getInstance();
    // The array is sized after the add, so it also has room for the request's file.
    File[] messageFiles = new File[outMessages.size()];
    File outDir = new File(BSSConfig.getOutDirectory());
    String packageName = generatePackageName(date);
    File packageFile = new File(outDir,packageName);
    // Written in full so that the simple name does not resolve to java.lang.Package.
    ru.priretec.gz.tools.exchange.bss.data.Package pakage = new ru.priretec.gz.tools.exchange.bss.data.Package(packageFile,BSSConfig.getOutDirection());
    LOG.finest("saving outgoing package info: '"+pakage+"'");
    // The package row is inserted before the message rows, and each message row is inserted with
    // this package.
    dbutil.insertPackage(pakage);
    int i = 0;
    for (Message message : outMessages) {
      LOG.finest("saving outgoing message info: '"+message+"'");
      dbutil.insertMessage(pakage,message);
      messageFiles[i] = message.getFile();
      i++;
    }
    // The archive is written only after all rows are inserted. close runs even if zipping throws.
    Zip zip = new Zip(packageFile);
    try {
      zip.zip(messageFiles,outDir,true);
    } finally {
      zip.close();
    }
  }

  /**
   * The sequence number is the counter's last ID plus one. For example, type "T" with out
   * direction 2 uses counter "T_SEQ_NUMBER_2", and a last ID of 41 gives 42. The counter is saved
   * before the message body is stored through XMLUtil.
   */
  private Message createTransferRrequestMessage(List<Message> outMessages) throws IOException, SQLException {
    LOG.finest("creating outgoing message");
    StringBuffer messageBody = createTransferRrequestMessageBody(outMessages); 
    String type = BSSConfig.getOutTransferRequestMessageType();
    DBUtil dbutil = DBUtil.getInstance();
    String seqNumberCounterName = type+"_"+"SEQ_NUMBER"+"_"+BSSConfig.getOutDirection();
    int seqNumber = dbutil.getLastID(seqNumberCounterName)+1;
    String name = generateMessageName(type,seqNumber);
    File file = new File(BSSConfig.getOutDirectory(),name);
    Message message = new Message(
      "","Запрос статуса доставки сообщений",
      "0","0",messageBody.length(),
      BSSConfig.getPriretecSiteMessageID(),
      BSSConfig.getBSSSiteMessageID(),
      seqNumber,type,"1",file
    );
    dbutil.setLastID(seqNumberCounterName,seqNumber);
    LOG.finest("storing outgoing message: "+message);
    XMLUtil.getInstance().storeMessage(message,messageBody.toString(),BSSConfig.getBSSSiteMessageBodyID(),BSSConfig.getPriretecSiteMessageBodyID());
    return message;
  }
  
  /**
   * For two messages of type "A" with sequence numbers 5 and 6, the result is <MSG RECEIVER_ID="…"
   * SENDER_ID="…" action="return_status"><MSG QUEUE_NAME="A" SEQ_NUMBER="5"/><MSG QUEUE_NAME="A"
   * SEQ_NUMBER="6"/></MSG>.
   */
  private StringBuffer createTransferRrequestMessageBody(List<Message> outMessages) {
    StringBuffer buffer = new StringBuffer("<");
    buffer.append("MSG");
    buffer.append(" RECEIVER_ID=\"").append(BSSConfig.getBSSSiteMessageBodyID());
    buffer.append("\" SENDER_ID=\"").append(BSSConfig.getPriretecSiteMessageBodyID());
    buffer.append("\" action=\"return_status\">");
    for (Message message : outMessages) {
      buffer.append("<").append("MSG");
      buffer.append(" QUEUE_NAME=\"");
      buffer.append(message.getType());
      buffer.append("\" SEQ_NUMBER=\"");
      buffer.append(message.getSeqNumber());
      buffer.append("\"/>");
    }
    buffer.append("</").append("MSG").append(">");
    return buffer;
  }

  /**
   * The Priretec ID comes first. For example, message IDs "P" and "B" with type "T" and sequence
   * number 42 give "P_B_T_42.xml".
   */
  private String generateMessageName(String type, int seqNumber) {
    return 
      BSSConfig.getPriretecSiteMessageID()+"_"+
      BSSConfig.getBSSSiteMessageID()+"_"+
      type+"_"+
      seqNumber+".xml";
  }

  /**
   * Unlike message names, the BSS ID comes first. For example, package IDs "B" and "P" with date
   * "20240101" give "msg_B_P_20240101.zip".
   */
  private String generatePackageName(String date) {
    return
      "msg"+"_"+
      BSSConfig.getBSSSitePackageID()+"_"+
      BSSConfig.getPriretecSitePackageID()+"_"+
      date+".zip";
  }
}
