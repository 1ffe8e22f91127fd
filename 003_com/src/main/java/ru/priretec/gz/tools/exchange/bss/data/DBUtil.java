/*
 * Wraps one DBMS connection, built from BSSConfig's database properties, and gives the exchange
 * its transaction calls, its metadata checks and its package and message inserts and deletes. Each
 * insert takes its next ID from a counter row in counterTable named after the target table and
 * direction. It then writes the row, rewrites the counter and commits through setLastID, so the
 * row and the counter land in one commit. Callers open the connection before using any statement
 * method. Answers to whether a table or column exists are kept in elementCache until
 * clearElementCache is called.
 */
package ru.priretec.gz.tools.exchange.bss.data;

import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;

/**
 * Класс для работы с БД.
 */
public class DBUtil 
{
  /**
   * Created lazily by getInstance, so every caller shares one connection, one element cache and
   * one query builder.
   */
  private static DBUtil instance;
  
  private DBMS dbms;
  
  private String counterTable;
  private String packageTable;
  private String messageTable;
  
  /**
   * Maps a table name, or a "table:column" key, to whether that element exists; filled by
   * containsTable and containsColumn.
   */
  private Map<String,Boolean> elementCache = new HashMap<String,Boolean>();
  
  private QueriesBuilder builder;
  
  public static DBUtil getInstance() throws IOException
  {
    if (instance == null) instance = new DBUtil();
    
    return instance;
  }
  
  private DBUtil() throws IOException
  {
    // Only builds the DBMS object; no connection exists until openConnection is called.
    dbms = loadDBMS();
    
    counterTable = BSSConfig.getDatabaseCounterTable();
    packageTable = BSSConfig.getDatabasePackageTable();
    messageTable = BSSConfig.getDatabaseMessageTable();
    
    builder = new QueriesBuilder();
  }
  
  /** Инициализация соединенеия. */
  public void openConnection() throws Exception
  {
    dbms.openConnection();
  }
  
  /** Закрыть соединение. */
  public void closeConnection() throws SQLException
  {
    dbms.closeConnection();
  }
  
  public boolean isClosed() throws SQLException
  {
    return dbms.isClosed();
  }
  
  public void openTransaction() throws SQLException
  {
    dbms.openTransaction();
  }
  
  public void closeTransaction() throws SQLException
  {
    dbms.closeTransaction();
  }
  
  public synchronized void commitTransaction() throws SQLException
  {
    dbms.commitTransaction();
  }
  
  public synchronized void rollbackTransaction() throws SQLException
  {
    dbms.rollbackTransaction();
  }
  
  /**
   * Checks the cache first, then asks the database metadata and caches the answer, so a table
   * created after the first check stays unseen until clearElementCache.
   */
  public boolean containsTable(String tableNamePattern) throws SQLException
  {
    Boolean contains = elementCache.get(tableNamePattern);
    
    if (contains != null) return contains.booleanValue();
    
    DatabaseMetaData metaData = dbms.getInfo();
    
    // Converts the name to the case in which the database stores unquoted identifiers, so that
    // getTables matches; for example 't_msg' becomes 'T_MSG' when upper case is stored.
    if (metaData.storesUpperCaseIdentifiers()) tableNamePattern = tableNamePattern.toUpperCase();
    else if (metaData.storesLowerCaseIdentifiers()) tableNamePattern = tableNamePattern.toLowerCase();
    
    // The name is a JDBC pattern, so '_' and '%' act as wildcards, and only objects of type TABLE
    // count, not views.
    ResultSet resultSet = metaData.getTables(null, null, tableNamePattern, new String[] {"TABLE"});
    
    try
    {
      contains = resultSet.next();
    }
    finally 
    {
      resultSet.close();
    }
    
    elementCache.put(tableNamePattern, contains);
    
    return contains;
  }
  
  public boolean containsColumn(String tableNamePattern, String columnNamePattern) throws SQLException
  {
    // The cache key joins the names as given, before any case change, for example
    // 'T_MSG:SEQ_NUMBER'.
    String field = tableNamePattern + ":" + columnNamePattern;
    
    Boolean contains = elementCache.get(field);
    
    if (contains != null) return contains.booleanValue();
    
    DatabaseMetaData metaData = dbms.getInfo();
    
    if (metaData.storesUpperCaseIdentifiers()) 
    {
      tableNamePattern = tableNamePattern.toUpperCase();
      columnNamePattern = columnNamePattern.toUpperCase();
    }
    else if (metaData.storesLowerCaseIdentifiers()) 
    {
      tableNamePattern = tableNamePattern.toLowerCase();
      columnNamePattern = columnNamePattern.toLowerCase();
    }
        
    ResultSet resultSet = metaData.getColumns(null, null, tableNamePattern, columnNamePattern);
    
    try
    {
      contains = resultSet.next();
    }
    finally 
    {
      resultSet.close();
    }

    elementCache.put(field, contains);
    
    return contains;
  }
  
  /**
   * Drops every cached answer, so the next containsTable or containsColumn call queries the
   * metadata again.
   */
  public void clearElementCache()
  {
    elementCache.clear();
  }
  
  /**
   * Добавить пакет.
   */
  public int insertPackage(Package pakage) throws SQLException
  {
    String name = pakage.getFile().getName();
    int direction = pakage.getDirection();
    
    // There is one counter per table and direction: packageTable 'PKG' with direction 1 gives
    // counter 'PKG_1'. With no counter row getLastID returns 0, so the first ID is 1.
    String counterName = packageTable + "_" + String.valueOf(direction);
    int id = getLastID(counterName) + 1;
    
    // The ID is stored on the package before the insert runs, so the package holds it even when
    // the insert fails.
    pakage.setID(id);
    
    String query = builder.getInsertPackageQuery(packageTable);
          
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      statement.setInt(1, id);
      statement.setString(2, name);
      statement.setInt(3, direction);
      statement.executeUpdate();
      
      // Reached only if the insert succeeded, so a failed insert does not advance the counter. The
      // counter and the row are committed together by setLastID.
      setLastID(counterName, id);
    }
    catch (SQLException e)
    {
      // A failed insert rolls back everything since the last commit and then rethrows.
      rollbackTransaction();
      throw e;
    }
    finally 
    {
      statement.close();
    }
    
    return id;
  }
  
  /**
   * Удалить пакет.
   */
  public void deletePackage(Package pakage) throws SQLException
  {
    String query = builder.getDeletePackageQuery(packageTable);
    
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      statement.setInt(1, pakage.getID());
      statement.executeUpdate();
      
      // Commits at once; an SQLException from executeUpdate skips the commit and propagates
      // without a rollback in this method.
      commitTransaction();
    }
    finally 
    {
      statement.close();
    }
  }
  
  /**
   * Inserts a message row whose extra columns are the keys of fields, placed after the fixed ID,
   * PACKAGE_ID, NAME and TYPE. PACKAGE_ID is the ID already assigned to pakage.
   */
  public int insertMessage(Package pakage, Message message, Map<String,String> fields) throws SQLException, ParseException
  {
    DateFormat dateFormat = BSSConfig.getMessageDateFormat();
    String name = message.getFile().getName();
    int direction = pakage.getDirection();
    
    String counterName = messageTable + "_" + String.valueOf(direction);
    int id = getLastID(counterName) + 1;
    
    message.setID(id);
        
    // The keys are copied once, so the column order in the generated query and the order of the
    // bound values below come from the same list.
    List<String> fieldNames = new ArrayList<String>(fields.keySet());
    
    String query = builder.getInsertMessageQuery(messageTable, fieldNames);
          
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      int index = 1;
      
      statement.setInt(index++, id);
      statement.setInt(index++, pakage.getID());
      statement.setString(index++, name);
      statement.setString(index++, message.getType());
      
      for (String fieldName : fieldNames)
      {
        String fieldValue = fields.get(fieldName);
        // CREATE_TIME is parsed with the configured message date format, and a null or blank value
        // is stored as SQL NULL. An unparsable value throws ParseException, which this method does
        // not catch; it propagates after the statement is closed.
        if ("CREATE_TIME".equals(fieldName))
        {
          Timestamp timestamp = (fieldValue == null || fieldValue.trim().length() == 0 ? null : new Timestamp(dateFormat.parse(fieldValue).getTime()));
          
          statement.setTimestamp(index++, timestamp);
        }
        else if ("PROCESS_TIME".equals(fieldName) || "RECEIVE_TIME".equals(fieldName))
        {
          // PROCESS_TIME and RECEIVE_TIME ignore the supplied value and take the current time.
          Timestamp timestamp = new Timestamp(System.currentTimeMillis());
          
          statement.setTimestamp(index++, timestamp);
        }
        else statement.setString(index++, fieldValue);
      }
      
      statement.executeUpdate();
      
      setLastID(counterName, id);
    }
    catch (SQLException e)
    {
      rollbackTransaction();
      throw e;
    }
    finally 
    {
      statement.close();
    }
    
    return id;
  }
  
  /**
   * Вставить сообщение.
   */
  public int insertMessage(Package pakage, Message message) throws SQLException
  {
    // A fixed-column variant that binds the message's own properties in the order of the fifteen
    // columns of builder.getInsertMessageQuery(messageTable).
    String name = message.getFile().getName();
    int direction = pakage.getDirection();
    
    String counterName = messageTable + "_" + String.valueOf(direction);
    int id = getLastID(counterName) + 1;
    
    message.setID(id);
        
    String query = builder.getInsertMessageQuery(messageTable);
          
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      int index = 1;
      
      statement.setInt(index++, id);
      statement.setInt(index++, pakage.getID());
      statement.setString(index++, name);
      statement.setString(index++, message.getType());
      statement.setString(index++, message.getBudgetID());
      // createTime is set only by Message's eleven-argument constructor; for a message built from
      // a file it is null, and getTime throws NullPointerException.
      statement.setTimestamp(index++, new Timestamp(message.getCreateTime().getTime()));
      statement.setString(index++, message.getDescription());
      statement.setString(index++, message.getProcessPriority());
      // The ninth column is QUEUE_NAME, and it also receives the message type.
      statement.setString(index++, message.getType());
      statement.setString(index++, message.getReceiverID());
      // Numeric values are bound as text, for example a request length of 512 as '512'.
      statement.setString(index++, String.valueOf(message.getRequestDataLen()));
      statement.setString(index++, message.getResetQueue());
      statement.setString(index++, message.getSenderID());
      statement.setString(index++, String.valueOf(message.getSeqNumber()));
      // This is the fifteenth and last parameter, so index is not advanced.
      statement.setString(index, message.getFormat());

      statement.executeUpdate();
      
      setLastID(counterName, id);
    }
    catch (SQLException e)
    {
      rollbackTransaction();
      throw e;
    }
    finally 
    {
      statement.close();
    }
    
    return id;
  }
  
  /**
   * Удалить сообщение.
   */
  public void deleteMessage(Package pakage, Message message) throws SQLException
  {
    String query = builder.getDeleteMessageQuery(messageTable);
          
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      // Both IDs must match, so only the row under this package is deleted.
      statement.setInt(1, message.getID());
      statement.setInt(2, pakage.getID());
      statement.executeUpdate();
      
      commitTransaction();
    }
    finally 
    {
      statement.close();
    }
  }
  
  /**
   * Проверить - содержиться ли данное соощение в БД.
   */
  public boolean containsMessage(Package pakage, Message message) throws SQLException
  {
    // A message counts as present when any row matches its type, sequence number, receiver and
    // sender; the sequence number is bound as text, for example 42 as '42'.
    String query = builder.getSelectMessageIDByTypeSeqnumberReceiverSenderQuery(messageTable);
          
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      statement.setString(1, message.getType());
      statement.setString(2, String.valueOf(message.getSeqNumber()));
      statement.setString(3, message.getReceiverID());
      statement.setString(4, message.getSenderID());
      
      ResultSet resultSet = statement.executeQuery();
      
      try
      {
        return resultSet.next();
      }
      finally 
      {
        resultSet.close();
      }
    }
    finally 
    {
      statement.close();
    }
  }
  
  /**
   * Both factories hand out statements on the shared connection, and the caller closes them.
   */
  public Statement createStatement() throws SQLException
  {
    return dbms.getStatement();
  }
  
  public PreparedStatement prepareStatement(String query) throws SQLException
  {
    return dbms.prepareStatement(query);
  }
  
  /**
   * The statement is returned unexecuted; the caller binds type, sequence number as text, receiver
   * and sender in that order.
   */
  public PreparedStatement prepareSelectMessageByTypeSeqnumberReceiverSenderStatement() throws SQLException
  {
    String query = builder.getSelectMessageByTypeSeqnumberReceiverSenderQuery(messageTable);
    
    return dbms.prepareStatement(query);
  }
  
  /**
   * Returns 0 when counterTable has no row for name; when several rows match, only the first one
   * returned is read.
   */
  public int getLastID(String name) throws SQLException
  {
    int ID = 0;
    
    String query = "SELECT ID FROM " + counterTable + " WHERE NAME=?";
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      statement.setString(1, name);
      ResultSet resultSet = statement.executeQuery();
      
      try
      {
        // JDBC column labels are case-insensitive, so "id" reads the ID column selected above.
        if (resultSet.next()) ID = resultSet.getInt("id"); 
      }
      finally 
      {
        resultSet.close();
      }
    }
    finally 
    {
      statement.close();
    }
    
    return ID;
  }
  
  /**
   * Replaces the counter by deleting and reinserting it, which works whether or not the row exists
   * yet. It then commits the whole open transaction, including any insert made before the call.
   */
  public void setLastID(String name, int ID) throws SQLException
  {
    String query = "DELETE FROM " + counterTable + " WHERE NAME=?";
    PreparedStatement statement = dbms.prepareStatement(query);
    
    try
    {
      statement.setString(1, name);
      statement.executeUpdate();
    }
    finally 
    {
      statement.close();
    }
    
    query = "INSERT INTO " +  counterTable + "(ID, NAME) VALUES (?, ?)";
    statement = dbms.prepareStatement(query);
    
    try
    {
      statement.setInt(1, ID);
      statement.setString(2, name);
      statement.executeUpdate();
    }
    finally 
    {
      statement.close();
    }
    
    commitTransaction();
  }
  
  /**
   * Reads the properties file named by BSSConfig; an IOException from reading it propagates out of
   * getInstance.
   */
  private DBMS loadDBMS() throws IOException
  {
    ConfigProp databaseProperties = new ConfigProp(BSSConfig.getDatabaseProperties());
    
    return new DBMS(databaseProperties);
  }
}
