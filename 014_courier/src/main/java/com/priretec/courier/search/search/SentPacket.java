/*
 * Holds a sent packet's name and returns it unchanged from getSentPacketName.
 */
package com.priretec.courier.search.search;

public class SentPacket
{
  private String sentPacketName;

  public SentPacket(String sentPacketName)
  {
    this.sentPacketName = sentPacketName;
  }

  public String getSentPacketName() {
    return this.sentPacketName;
  }
}
