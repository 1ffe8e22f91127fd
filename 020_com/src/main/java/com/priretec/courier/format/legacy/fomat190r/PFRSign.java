/*
 * Holds one signature: its raw data, its type, the file name it is stored under and an optional
 * certificate.
 */
package com.priretec.courier.format.legacy.fomat190r;

import com.priretec.courier.format.legacy.exchange.UUIDString;

import java.security.cert.Certificate;

public class PFRSign {
   private byte[] signData;
   private String type;
   private String  fileName;
   /**
    * Stays null until setCertificate is called; PFRDocumentOut sets it from the sign key.
    */
   private Certificate cert = null;

   public PFRSign(){
   }

   /**
    * Each signature built this way gets a file name of a fresh UUIDString id plus ".bin", so two
    * signatures never share a generated name. The no-argument constructor leaves the file name
    * null.
    */
   public PFRSign(byte[] aData, String aType){
      signData = aData;
      type = aType;
      fileName = UUIDString.getID()+".bin";
   }

   public byte[] getContent(){
      return signData;
   }

   public String  getType(){
      return type;
   }
   public String getFileName(){
      return fileName;
   }

   public void   setFileName(String aFileName){
      fileName = aFileName;
   }

   public void setType(String aType){
      type = aType;
   }
   public void setContent(byte[] aData){
      signData = aData;
   }

   public Certificate getCertificate(){
      return cert;
   }
   public void setCertificate(Certificate aCertificate){
      cert = aCertificate;
   }

}
