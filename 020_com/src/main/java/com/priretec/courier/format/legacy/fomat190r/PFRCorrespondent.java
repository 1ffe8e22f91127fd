/*
 * Holds a packet recipient's system name and subject type; the no-argument constructor leaves both
 * null until the setters are called.
 */
package com.priretec.courier.format.legacy.fomat190r;

/**
 * Recipient of a packet: its identifier and subject type.
 */
public class PFRCorrespondent {
   private String systemName;
   private String type;

   public PFRCorrespondent() {
   }

   public PFRCorrespondent(String aSystemName, String aType){
      systemName = aSystemName;
      type       = aType;
   }

   public String getSystemName(){
      return systemName;
   }

   public String getType(){
      return type;
   }

   public void setSystemName(String aSystemName){
      systemName = aSystemName;
   }

   public void setType(String aType){
      type = aType;
   }
}
