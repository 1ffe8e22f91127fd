/*
 * Holds the exchange settings as one static Properties object and gives a getter for each setting
 * key. setConfig must be called before any getter, because each getter dereferences getConfig().
 * If the stored object is null, the getter throws NullPointerException. String getters return the
 * raw value, which is null for an absent key. Integer getters parse with Integer.parseInt, and the
 * boolean getter uses Boolean.valueOf. Date formats are built from pattern settings and kept in a
 * lazily created map, one SimpleDateFormat per pattern.
 */
package ru.priretec.gz.tools.exchange.bss;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BSSConfig {

  /**
   * Shared by every caller in the process. BSSExchange's constructor sets it.
   */
  private static Properties config;
  
  /**
   * Created on first use by getDateFormat. Entries are only added, never removed.
   */
  private static Map<String,DateFormat> dateFormats;
  
  public static Properties getConfig() {
    return config;
  }
  
  public static void setConfig(Properties config) {
    BSSConfig.config = config;
  }
  
  /**
   * Repeated calls with the same pattern return the same instance. For example, two calls with
   * "yyyyMMdd" return one object, and only the first call constructs it. A null or invalid pattern
   * makes SimpleDateFormat throw, and nothing is cached.
   */
  public static DateFormat getDateFormat(String pattern) {
    if (dateFormats == null) dateFormats = new HashMap<String,DateFormat>();
    DateFormat dateFormat = dateFormats.get(pattern);
    if (dateFormat != null) return dateFormat;
    dateFormat = new SimpleDateFormat(pattern);
    dateFormats.put(pattern,dateFormat);
    return dateFormat;
  }

  /**
   * The pattern comes from the message.dateformat key.
   */
  public static DateFormat getMessageDateFormat() {
    return getDateFormat(getMessageDateFormatPattern());
  }
  
  /**
   * The pattern comes from the package.dateformat key. BSSExchange uses it to stamp package file
   * names.
   */
  public static DateFormat getPackageDateFormat() {
    return getDateFormat(getPackageDateFormatPattern());
  }
  
  
  
  /**
   * This and the other String getters return null when the key is missing.
   */
  public static String getDatabaseProperties() {
    return getConfig().getProperty("database.properties");
  }
  
  public static String getImportDatabaseTablenamePrefix() {
    return getConfig().getProperty("import.database.tablename.prefix");
  }
  
  public static String getExportDatabaseTablenamePrefix() {
    return getConfig().getProperty("export.database.tablename.prefix");
  }
  
  public static String getImportDatabaseTablenamePrefixContract() {
    return getConfig().getProperty("import.database.tablename.prefix.contract");
  }
  
  public static String getImportDatabaseTablenamePrefixContractRNC() {
    return getConfig().getProperty("import.database.tablename.prefix.contract.rnc");
  }
  
  public static String getBSSSitePackageID() {
    return getConfig().getProperty("site.package.id.bss");
  }
  
  public static String getPriretecSitePackageID() {
    return getConfig().getProperty("site.package.id.priretec");
  }
  
  public static String getBSSSiteMessageID() {
    return getConfig().getProperty("site.message.id.bss");
  }
  
  public static String getPriretecSiteMessageID() {
    return getConfig().getProperty("site.message.id.priretec");
  }
  
  public static String getBSSSiteMessageBodyID() {
    return getConfig().getProperty("site.message.body.id.bss");
  }
  
  public static String getPriretecSiteMessageBodyID() {
    return getConfig().getProperty("site.message.body.id.priretec");
  }
  
  /**
   * Integer.parseInt throws NumberFormatException when the key is missing or the value is not an
   * integer. For example, "1" gives 1 and " 1" fails.
   */
  public static int getInDirection() {
    return Integer.parseInt(getConfig().getProperty("direction.in"));
  }
  
  public static int getOutDirection() {
    return Integer.parseInt(getConfig().getProperty("direction.out"));
  }
  
  public static int getChangedTransportModifyType() {
    return Integer.parseInt(getConfig().getProperty("transport.modify.type.changed"));
  }
  
  public static int getDeletedTransportModifyType() {
    return Integer.parseInt(getConfig().getProperty("transport.modify.type.deleted"));
  }
  
  public static String getInTransportMessageType() {
    return getConfig().getProperty("message.type.in.transport");
  }
  
  public static String getInTransferRequestMessageType() {
    return getConfig().getProperty("message.type.in.transfer.request");
  }
  
  public static String getInTransferReplyMessageType() {
    return getConfig().getProperty("message.type.in.transfer.reply");
  }
  
  public static String getInContractMessageType() {
    return getConfig().getProperty("message.type.in.contract");
  }
  
  public static String getInContractRNCMessageType() {
    return getConfig().getProperty("message.type.in.contract.rnc");
  }
  
  public static String getOutRegkkonMessageType() {
    return getConfig().getProperty("message.type.out.regkkon");
  }
  
  public static String getOutTransferReplyMessageType() {
    return getConfig().getProperty("message.type.out.transfer.reply");
  }
  
  public static String getOutTransferRequestMessageType() {
    return getConfig().getProperty("message.type.out.transfer.request");
  }
  
  public static String getImportExec() {
    return getConfig().getProperty("import.exec");
  }
  
  public static String getExportExec() {
    return getConfig().getProperty("export.exec");
  }
  
  /**
   * Boolean.valueOf gives true only for "true", ignoring case. A missing key or any other text
   * gives false.
   */
  public static boolean isImportEnabled() {
    return Boolean.valueOf(getConfig().getProperty("import.enabled"));
  }
  
  
  public static String getSourceDirectory() {
    return getConfig().getProperty("source.directory");
  }
  
  public static String getExtractionDirectory() {
    return getConfig().getProperty("extraction.directory");
  }
  
  public static String getTargetDirectory() {
    return getConfig().getProperty("target.directory");
  }
  
  public static String getOutDirectory() {
    return getConfig().getProperty("out.directory");
  }
  
  public static String getPackagePattern() {
    return getConfig().getProperty("package.pattern");
  }
  
  public static String getMessagePattern() {
    return getConfig().getProperty("message.pattern");
  }

  public static String getDatabaseCounterTable() {
    return getConfig().getProperty("database.counter.table");
  }
  
  public static String getDatabasePackageTable() {
    return getConfig().getProperty("database.package.table");
  }
  
  public static String getDatabaseMessageTable() {
    return getConfig().getProperty("database.message.table");
  }
  
  /**
   * Feeds getPackageDateFormat, so this value must be a valid SimpleDateFormat pattern.
   */
  public static String getPackageDateFormatPattern() {
    return getConfig().getProperty("package.dateformat");
  }
  
  public static String getMessageDateFormatPattern() {
    return getConfig().getProperty("message.dateformat");
  }
  
  public static String getFileEncoding() {
    return getConfig().getProperty("file.encoding");
  }
  
}
