/*
 * Undoes the database effects of a loaded message, choosing the action by the message type
 * configured in BSSConfig. Transfer replies reset STATUS to null on T_RNK_OUT rows with the same
 * sequence number. Transport, contract and contract RNC messages have their rows deleted from each
 * table recorded in the message. Each action commits through DBUtil, and any other type does
 * nothing.
 */
package ru.priretec.gz.tools.exchange.bss.data;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;

public class Rollback 
{
  private static Rollback instance;
  
  public static Rollback getInstance()
  {
    if (instance == null) instance = new Rollback();
    
    return instance;
  }
  
  private Rollback()
  {
  }
  
  public void rollback(Message message) throws SQLException, IOException
  {
    String type = message.getType();
    
    if (BSSConfig.getInTransferReplyMessageType().equals(type))
    {
      rollbackTransferReply(message);
    }
    else if (BSSConfig.getInTransportMessageType().equals(type))
    {
      rollbackTransport(message);
    }
    else if (BSSConfig.getInContractMessageType().equals(type))
    {
      rollbackContract(message);
    }
    else if (BSSConfig.getInContractRNCMessageType().equals(type))
    {
      rollbackContractRNC(message);
    }
  }
  
  private void rollbackTransferReply(Message message) throws SQLException, IOException
  {
    DBUtil dbutil = DBUtil.getInstance();
    
    int seqNumber = message.getSeqNumber();
    
    // The sequence number is an int appended to the text, so 42 gives '... WHERE SEQ_NUMBER=42'.
    StringBuffer buffer = new StringBuffer("UPDATE T_RNK_OUT SET STATUS=null WHERE SEQ_NUMBER=");
    buffer.append(seqNumber);
    String query = buffer.toString();
    
    Statement statement = dbutil.createStatement();
    
    try
    {
      statement.executeUpdate(query);
      
      dbutil.commitTransaction();
    }
    finally 
    {
      statement.close();
    }
  }
  
  private void rollbackTransport(Message message) throws SQLException, IOException
  {
    DBUtil dbutil = DBUtil.getInstance();
    
    Set<String> tables = message.getTables();
    
    Statement statement = dbutil.createStatement();
    
    try
    {
      // Sends one DELETE per recorded table in a single batch; with no tables the batch is empty
      // and only the commit runs. For a message built with the eleven-argument constructor, tables
      // is null and this loop throws NullPointerException.
      for (String table : tables)
      {
        StringBuffer buffer = new StringBuffer("DELETE FROM ");
        buffer.append(table).append(" WHERE MESSAGE_ID=").append(message.getID());
        
        statement.addBatch(buffer.toString());
      }
      
      statement.executeBatch();
      
      dbutil.commitTransaction();
    }
    finally 
    {
      statement.close();
    }
  }
  
  private void rollbackContract(Message message) throws SQLException, IOException
  {
    rollbackTransport(message);
  }
  
  private void rollbackContractRNC(Message message) throws SQLException, IOException
  {
    rollbackTransport(message);
  }
}
