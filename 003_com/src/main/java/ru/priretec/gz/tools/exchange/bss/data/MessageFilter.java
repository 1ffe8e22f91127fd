/*
 * Accepts a message only when DBUtil finds no stored row with the same type, sequence number,
 * receiver and sender, so messages already loaded are skipped.
 */
package ru.priretec.gz.tools.exchange.bss.data;

/**
 * Фильтр сообщений.
 */
public class MessageFilter 
{
  private static MessageFilter instance;
  
  public static MessageFilter getInstance()
  {
    if (instance == null) instance = new MessageFilter();
    
    return instance;
  }
  
  private MessageFilter()
  {
  }
  
  /**
   * Проверка - присутсвует этот файл в БД.
   */
  public boolean accept(Package pakage, Message message) throws Exception
  {
    return !DBUtil.getInstance().containsMessage(pakage, message);
  }
}
