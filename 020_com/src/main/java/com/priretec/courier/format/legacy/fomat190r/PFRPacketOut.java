/*
 * Holds a packet header, with version, id, exchange, transaction and crypto types, sender and
 * correspondent, plus the list of documents in the packet. The three-argument constructor gives
 * the packet a fresh id, while the no-argument constructor leaves the id null until setDocId is
 * called.
 */
package com.priretec.courier.format.legacy.fomat190r;

import com.priretec.courier.format.legacy.exchange.UUIDString;

import java.util.ArrayList;
import java.util.List;

public class PFRPacketOut implements IPFRPacket {
   /**
    * Both constructors set this value, "1.2", as the version, and setVersion can replace it.
    */
   private final String       ATTR_VERSION_DEFAULT = "1.2";

   private String             version = null;
   private String             id = null;
   private String             typeExchange = null;
   private String             transactionType = null;
   private String             cryptoType = null;
   /**
    * getDocuments returns this same raw list, so changes made through it change the packet itself.
    */
   private final List         documents = new ArrayList();
   private PFRSender          sender = null;
   private PFRCorrespondent   correspondent = null;

   /**
    * Only the version is set here; the id and all the types stay null.
    */
   public PFRPacketOut() {
      version = ATTR_VERSION_DEFAULT;
   }

   public PFRPacketOut(String aCryptoType, String aTypeExchange,String aTransactionType) {
      id   = UUIDString.getID();
      typeExchange = aTypeExchange;
      transactionType = aTransactionType;
      cryptoType = aCryptoType;
      version = ATTR_VERSION_DEFAULT;
   }

   public void addDocument(IPFRDocument aDocument) {
      documents.add(aDocument);
   }
   public List<IPFRDocument> getDocuments() {
      return documents;
   }

   public String getVersion(){
      return version;
   }

   public void setVersion(String aVersion){
      version = aVersion;
   }

   public String getDocId(){
      return id;
   }

   /**
    * Passing null gives a new UUIDString id instead, so after this call the id is never null.
    */
   public void setDocId(String aDocId){
      if (aDocId != null){
         id = aDocId;
      } else {
         id = UUIDString.getID();
      }
   }

   public String getTypeExchange(){
      return typeExchange;
   }

   public void setTypeExchange(String aTypeExchange){
      typeExchange = aTypeExchange;
   }

   public String getTransactionType(){
      return transactionType;
   }

   public void setTransactionType(String aTransactionType){
      transactionType = aTransactionType;
   }

   public String getCryptoType(){
      return cryptoType;
   }

   public void setCryptoType(String aCryptoType){
      cryptoType = aCryptoType;
   }

   public void setSender(PFRSender aSender){
      sender = aSender;
   }

   public void setCorrespondent(PFRCorrespondent aCorrespondent){
      correspondent = aCorrespondent;
   }

   public PFRSender getSender(){
      return sender;
   }

   public PFRCorrespondent getCorrespondent(){
      return correspondent;
   }
}
