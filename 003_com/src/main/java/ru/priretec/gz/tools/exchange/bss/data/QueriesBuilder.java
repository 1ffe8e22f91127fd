/*
 * Builds the SQL text for DBUtil's package and message statements, leaving every value as a '?'
 * parameter for a PreparedStatement. Fixed queries are built once and kept in cache under a
 * constant key. The message insert with caller-chosen columns is rebuilt on every call.
 */
package ru.priretec.gz.tools.exchange.bss.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueriesBuilder
{
  /**
   * The keys are constant names, not table names, so once a query is cached the table argument of
   * later calls has no effect.
   */
  private Map<String,String> cache = new HashMap<String,String>();
  
  String getInsertPackageQuery(String packageTable)
  {
    String query = cache.get("insert.package");
    if (query != null) return query;
    
    StringBuffer buffer = new StringBuffer("INSERT INTO ");
    buffer.append(packageTable);
    buffer.append(" (ID,NAME,DIRECTION) VALUES (?,?,?)");
    query = buffer.toString();
    
    cache.put("insert.package", query);
    
    return query;
  }
  
  String getDeletePackageQuery(String packageTable)
  {
    String query = cache.get("delete.package");
    if (query != null) return query;
    
    StringBuffer buffer = new StringBuffer("DELETE FROM ");
    buffer.append(packageTable);
    buffer.append(" WHERE ID=?");
    query = buffer.toString();
    
    cache.put("delete.package", query);
    return query;
  }
  
  /**
   * Fifteen columns and fifteen placeholders; DBUtil.insertMessage(Package, Message) binds them in
   * exactly this order, so a column added here needs a matching bind there.
   */
  String getInsertMessageQuery(String messageTable)
  {
    String query = cache.get("insert.message");
    if (query != null) return query;
      
    StringBuffer buffer = new StringBuffer("INSERT INTO ");
    buffer.append(messageTable);
    buffer.append(" (ID,PACKAGE_ID,NAME,TYPE,BUDGET_ID,CREATE_TIME,DESCRIPTION,PROCESS_PRIORITY,");
    buffer.append("QUEUE_NAME,RECEIVER_ID,REQUEST_DATA_LEN,");
    buffer.append("RESET_QUEUE,SENDER_ID,SEQ_NUMBER,FORMAT) ");
    buffer.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    query = buffer.toString(); 
    
    cache.put("insert.message", query);
  
    return query;
  }
  
  /** 
   * Возвращает динамически сгенеренный запрос для вставки данных
   * во входящее сообщение. 
   */
  String getInsertMessageQuery(String messageTable, List<String> fieldNames)
  {
    // Not cached, because the column list varies. Field names are appended verbatim: [CREATE_TIME,
    // BUDGET_ID] on table T gives 'INSERT INTO T (ID,PACKAGE_ID,NAME,TYPE,CREATE_TIME,BUDGET_ID)
    // VALUES (?,?,?,?,?,?)'. An empty list yields only the four fixed columns.
    StringBuffer buffer = new StringBuffer("INSERT INTO ");
    
    buffer.append(messageTable);
    buffer.append(" (ID,PACKAGE_ID,NAME,TYPE");
    
    StringBuffer values = new StringBuffer("?,?,?,?");
    
    for (String fieldName : fieldNames)
    {
      buffer.append(",").append(fieldName);
      values.append(",?");
    }
  
    buffer.append(") VALUES (").append(values).append(")");
          
    return buffer.toString();
  }
  
  String getDeleteMessageQuery(String messageTable)
  {
    String query = cache.get("delete.message");
    if (query != null) return query;
    
    StringBuffer buffer = new StringBuffer("DELETE FROM ");
    buffer.append(messageTable);
    // Matching both ID and PACKAGE_ID removes only the row that belongs to that package.
    buffer.append(" WHERE ID=? AND PACKAGE_ID=?");
    query = buffer.toString();
    
    cache.put("delete.message", query);
  
    return query;
  }
  
  String getSelectMessageIDByTypeSeqnumberReceiverSenderQuery(String messageTable)
  {
    String query = cache.get("select.message.id.by.type.seqnumber.receiver.sender");
    if (query != null) return query;
    
    // Selects only ID, because containsMessage needs only to know whether any row exists.
    StringBuffer buffer = new StringBuffer("SELECT ID FROM ");
    buffer.append(messageTable);
    buffer.append(" WHERE TYPE=? AND SEQ_NUMBER=? AND RECEIVER_ID=? AND SENDER_ID=?");
    query = buffer.toString();
    
    cache.put("select.message.id.by.type.seqnumber.receiver.sender", query);
    
    return query;
  }
  
  String getSelectMessageByTypeSeqnumberReceiverSenderQuery(String messageTable)
  {
    String query = cache.get("select.message.by.type.seqnumber.receiver.sender");
    if (query != null) return query;
    
    // Returns the queue, routing and timing columns of a message found by the same four keys as
    // the ID lookup.
    StringBuffer buffer = new StringBuffer("SELECT QUEUE_NAME,RECEIVER_ID,RECEIVE_TIME,");
    buffer.append("SENDER_ID,SEQ_NUMBER,PROCESS_TIME FROM " );
    buffer.append(messageTable);
    buffer.append(" WHERE TYPE=? AND SEQ_NUMBER=? AND RECEIVER_ID=? AND SENDER_ID=?");
    
    query = buffer.toString();
    
    cache.put("select.message.by.type.seqnumber.receiver.sender", query);
  
    return query;
  }
}
