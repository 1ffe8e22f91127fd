/*
 * Search field for the sent time, whose getName returns SendPacket.SendedTime.
 */
package com.priretec.courier.search.search;

public class SentDateSearchField extends SearchField
{
  public SentDateSearchField()
  {
    super("Дата отправки", null, "getSendedTime", true);
  }

  String getName()
  {
    return "SendPacket.SendedTime";
  }
}
