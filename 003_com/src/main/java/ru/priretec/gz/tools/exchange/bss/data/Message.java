/*
 * Holds one exchange message: its file, the routing fields sender, receiver, type and sequence
 * number, optional header values, its database ID and the set of tables its data was loaded into.
 * The file constructor takes the routing fields from the file name. The eleven-argument
 * constructor takes them directly and stamps createTime with the current time.
 */
package ru.priretec.gz.tools.exchange.bss.data;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Класс входящего сообщения.
 */
public class Message 
{
  /** Файл сообщения. */
  private File file;
  
  private String senderID;
  
  private String receiverID;
  
  private int seqNumber;
  
  private String type;
  
  /** Дата и время создания сообщения. */
  private Date createTime;
  
  private String budgetID;
  
  private String description;
  
  private String processPriority;
  
  private String resetQueue;
  
  private int requestDataLen;
  
  private String format;
  
  /** ID сообщения в БД. */
  private int ID;
  
  /** Таблицы из котрого происходит загрузка данных. */
  private Set<String> tables;
  
  /**
   * Leaves tables null and ID at 0, so calling addTable on such a message throws
   * NullPointerException.
   */
  public Message(String budgetID, String description, String processPriority, String resetQueue, int requestDataLen,
                 String senderID, String receiverID, int seqNumber, String type, String format, File file)
  {
    this.budgetID = budgetID;
    this.format = format;
    this.requestDataLen = requestDataLen;
    this.processPriority = processPriority;
    this.resetQueue = resetQueue;
    this.description = description;
    this.createTime = new Date();
    this.senderID = senderID;
    this.receiverID = receiverID;
    this.seqNumber = seqNumber;
    this.type = type;
    this.file = file;
  }
  
  /**
   * Expects a name of the form SENDER_RECEIVER_TYPE_SEQ.EXT; for example 'ab_cd_some_type_42.xml'
   * gives sender 'AB', receiver 'CD', type 'SOME_TYPE' and seqNumber 42, while createTime stays
   * null.
   */
  public Message(File file)
  {
    this.file = file;
    
    tables = new HashSet<String>();
    // -1 marks a message that has not yet been given a database ID.
    ID = -1;
    
    String name = file.getName().toUpperCase();
    
    // Without an underscore indexOf returns -1, and the substring call throws
    // StringIndexOutOfBoundsException.
    int underline = name.indexOf('_');
    
    senderID = name.substring(0, underline);
    
    name = name.substring(underline + 1, name.length());
    
    underline = name.indexOf('_');
    
    receiverID = name.substring(0, underline);
    
    name = name.substring(underline + 1, name.length());
    
    // The last underscore splits the type from the sequence number, so the type itself may contain
    // underscores.
    underline = name.lastIndexOf('_');
    
    int dot = name.lastIndexOf('.');
    
    // A sequence part that is not numeric throws NumberFormatException.
    seqNumber = Integer.parseInt(name.substring(underline + 1, dot));
    
    type = name.substring(0, underline);
  }
  
  public String toString()
  {
    return file.toString();
  }
  
  public File getFile()
  {
    return file;
  }

  public String getSenderID()
  {
    return senderID;
  }

  public String getReceiverID()
  {
    return receiverID;
  }

  public int getSeqNumber()
  {
    return seqNumber;
  }

  public String getType()
  {
    return type;
  }

  public Date getCreateTime()
  {
    return createTime;
  }

  public String getBudgetID()
  {
    return budgetID;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public String getFormat()
  {
    return format;
  }

  public String getProcessPriority()
  {
    return processPriority;
  }

  public String getResetQueue()
  {
    return resetQueue;
  }

  public int getRequestDataLen()
  {
    return requestDataLen;
  }

  public int getID()
  {
    return ID;
  }

  public void setID(int ID)
  {
    this.ID = ID;
  }
  
  public void addTable(String table)
  {
    tables.add(table);
  }
  
  public Set<String> getTables()
  {
    return tables;
  }
}
