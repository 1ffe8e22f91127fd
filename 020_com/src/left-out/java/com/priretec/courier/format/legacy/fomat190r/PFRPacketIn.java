/*
 * Holds a received packet: it inherits the packet header, document list and generated packet id
 * from PFRPacketOut, and adds the source file name, the raw packet bytes, a packet id string and
 * an error flag.
 */
package com.priretec.courier.format.legacy.fomat190r;

public class PFRPacketIn extends PFRPacketOut{
   private String   packetFileName;
   private byte[]   packetData;
   /**
    * Stays false until setErrorPacket(true) is called.
    */
   private boolean  isErrorPacket = false;
   private String   packetID;

   public PFRPacketIn(String aCryptoType, String aTypeExchange,String aTransactionType) {
      super(aCryptoType, aTypeExchange,aTransactionType);
   }

   public String getPacketFileName() {
     return packetFileName;
   }

   public void setPacketFileName(String packetFileName) {
       this.packetFileName = packetFileName;
   }

    /**
     * Returns the same byte array that setPacketData stored, or null if it was never set.
     */
    public byte[] getPacketDescriptionData() {
        return packetData;
    }

    public void setPacketData(byte[] packetData) {
        this.packetData = packetData;
    }

   public void setPacketID(String aPacketID){
      packetID = aPacketID;
   }

   public String getPacketID(){
      return packetID;
   }

   public boolean isErrorPacket() {
       return isErrorPacket;
   }

   public void setErrorPacket(boolean errorPacket) {
       isErrorPacket = errorPacket;
   }


}
