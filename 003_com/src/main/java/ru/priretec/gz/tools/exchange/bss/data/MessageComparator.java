/*
 * Orders messages by type: transfer replies come first, then transport messages, then transfer
 * requests, using the types that BSSConfig supplies when the class loads. A message whose type is
 * not in that table sorts ahead of every known type and ties with other unknown types.
 */
package ru.priretec.gz.tools.exchange.bss.data;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;

public class MessageComparator implements Comparator<Message>
{
  private static final int TRANSFER_REPLY_ORDER = 1;
  private static final int TRANSPORT_ORDER = 2;
  private static final int TRANSFER_REQUEST_ORDER = 3;
  
  private static Map<String,Integer> messageOrders = new HashMap<String,Integer>();
  
  static 
  {
    messageOrders.put(BSSConfig.getInTransferReplyMessageType(), TRANSFER_REPLY_ORDER);
    messageOrders.put(BSSConfig.getInTransportMessageType(), TRANSPORT_ORDER);
    messageOrders.put(BSSConfig.getInTransferRequestMessageType(), TRANSFER_REQUEST_ORDER);
  }
  
  private static MessageComparator instance;
  
  public static MessageComparator getInstance()
  {
    if (instance == null) instance = new MessageComparator();
    
    return instance;
  }
  
  private MessageComparator()
  {
  }

  /**
   * <code>m1</code> < <code>m2</code> если <code>m1</code> раньше втречается
   * в списке всехвозможных значений <code>messageOrders</code>
   */
  public int compare(Message m1, Message m2)
  {
    String messageType1 = m1.getType();
    String messageType2 = m2.getType();
    
    // For example, a transport message (2) against a transfer request (3) gives a negative result,
    // and an unknown type against a transport message returns -1.
    Integer messageOrder1 = messageOrders.get(messageType1);
    Integer messageOrder2 = messageOrders.get(messageType2);
    
    if (messageOrder1 == null && messageOrder2 == null) return 0;
    if (messageOrder1 == null) return -1;
    if (messageOrder2 == null) return 1;
    
    return messageOrder1.compareTo(messageOrder2);
  }
}
