/*
 * Holds a message package file together with the sender, receiver and date parsed from its name.
 * The DB id is -1 and the message list is null until callers set them.
 */
package ru.priretec.gz.tools.exchange.bss.data;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;

/**
 * Пакет сообщений: zip-файл с именем вида PREFIX_SENDER_RECEIVER_DATE.EXT (дата в формате
 * package.dateformat), например msg_B_C_D.zip.
 */
public class Package 
{
  /** Файл пакета. */
  private File file;
  
  /** Направление (входящий или исходящий). */
  private int direction;
  
  private String senderID;
  
  private String receiverID;
  
  private Date date;
  
  /** ID пакета в БД. */
  private int ID = -1;
  
  private List<Message> messages;
  
  /**
   * @throws ParseException имя файла не того вида
   */
  public Package(File file, int direction) throws ParseException
  {
    this.file = file;
    this.direction = direction;
    
    String name = file.getName();
    // The text after the last dot is treated as the extension. A name with no dot, or whose only
    // dot is its first character, is split whole.
    int dot = name.lastIndexOf('.');
    // With a limit of 4, any extra underscores stay in the date part: "msg_B_C_D.zip" gives msg,
    // B, C and D, while "msg_B_C_D_E" gives "D_E" as the date.
    String[] parts = (dot > 0 ? name.substring(0, dot) : name).split("_", 4);
    // Fewer than four parts, for example "msg_B_C.zip", throws with offset 0. The prefix in
    // parts[0] is not checked.
    if (parts.length < 4) throw new ParseException(name, 0);
    
    senderID = parts[1];
    receiverID = parts[2];
    // A date part that does not match the configured format throws ParseException from here.
    date = BSSConfig.getPackageDateFormat().parse(parts[3]);
  }
  
  public String toString()
  {
    return file.toString();
  }
  
  public File getFile()
  {
    return file;
  }

  public int getDirection()
  {
    return direction;
  }

  public String getSenderID()
  {
    return senderID;
  }

  public String getReceiverID()
  {
    return receiverID;
  }

  public Date getDate()
  {
    return date;
  }

  public int getID()
  {
    return ID;
  }

  public void setID(int id)
  {
    ID = id;
  }

  public List<Message> getMessages()
  {
    return messages;
  }

  public void setMessages(List<Message> messages)
  {
    this.messages = messages;
  }
}
