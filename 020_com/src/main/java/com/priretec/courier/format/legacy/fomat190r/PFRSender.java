package com.priretec.courier.format.legacy.fomat190r;

/**
 * Describes the sender with a system name, sender system name, sender type and system type.
 */
public class PFRSender {
   private String systemName;
   private String senderSystemName;
   private String senderType;
   private String systemType;

   public PFRSender() {
   }

   /**
    * senderSystemName and systemType have no setters, so only this constructor can give them
    * values, and a sender built with the no-argument one keeps them null.
    */
   public PFRSender(String aSystemName, String aSenderSystemName, String aType, String aSystemType){
      systemName       = aSystemName;
      senderSystemName = aSenderSystemName;
      senderType       = aType;
      systemType       = aSystemType;
   }

   public String getSystemName(){
      return systemName;
   }

   public String getSenderSystemName(){
      return senderSystemName;
   }

   public String getType(){
      return senderType;
   }

   public String getSystemType(){
      return systemType;
   }

   public void setSystemName(String aSystemName){
      systemName = aSystemName;
   }

   public void setType(String aSenderType){
      senderType = aSenderType;
   }
}
