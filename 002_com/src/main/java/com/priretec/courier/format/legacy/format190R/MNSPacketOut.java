/*
 * Packet holder. The constructor fixes the crypto, exchange and transaction types and draws a
 * fresh document-flow id from MNSUUIDFactory. Documents are appended in order, and the sender and
 * correspondent are attached later through setters. getDocId and getPacketID return the same
 * field, so setDocId changes both.
 */
package com.priretec.courier.format.legacy.format190R;

import com.priretec.courier.util.MNSUUIDFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Исходящий пакет налогового формата 1.9.0R: документы под одним идентификатором документооборота,
 * тип документооборота и транзакции, тип шифрования, отправитель и получатель.
 */
public class MNSPacketOut {
   private static final String ATTR_VERSION_DEFAULT = "1.9.0R";

   /**
    * There is no setter, so every packet reports the default 1.9.0R.
    */
   private String version = ATTR_VERSION_DEFAULT;
   private String docId;
   private final String cryptoType;
   private final String exchangeType;
   private final int exchangeTypeID;
   private final String transactionType;
   private final int transactionTypeID;
   /**
    * Kept in the order they were added; getDocuments returns this list itself, and neither null
    * nor duplicate documents are rejected.
    */
   private final List<IMNSDocument> documents = new ArrayList<IMNSDocument>();
   private MNSSender sender;
   /**
    * Both stay null until their setters run.
    */
   private MNSCorrespondent correspondent;

   public MNSPacketOut(String aCryptoType, String aExchangeType, int aExchangeTypeID,
                       String aTransactionType, int aTransactionTypeID) {
      docId = MNSUUIDFactory.getID();
      cryptoType = aCryptoType;
      exchangeType = aExchangeType;
      exchangeTypeID = aExchangeTypeID;
      transactionType = aTransactionType;
      transactionTypeID = aTransactionTypeID;
   }

   public void addDocument(IMNSDocument aDocument) {
      documents.add(aDocument);
   }

   public List<IMNSDocument> getDocuments() {
      return documents;
   }

   public String getVersion() {
      return version;
   }

   public String getDocId() {
      return docId;
   }

   /** Пустой идентификатор заменяется новым */
   public void setDocId(String aDocId) {
      // For example, setDocId(null) or setDocId("") stores a new id from MNSUUIDFactory, while
      // setDocId("abc") stores abc. Blank strings are not trimmed, so " " is kept as given.
      docId = (aDocId == null || aDocId.length() == 0) ? MNSUUIDFactory.getID() : aDocId;
   }

   /** Идентификатор пакета (документооборота) */
   public String getPacketID() {
      return docId;
   }

   public String getCryptoType() {
      return cryptoType;
   }

   public String getExchangeType() {
      return exchangeType;
   }

   public int getExchangeTypeID() {
      return exchangeTypeID;
   }

   public String getTransactionType() {
      return transactionType;
   }

   public int getTransactionTypeID() {
      return transactionTypeID;
   }

   public void setSender(MNSSender aSender) {
      sender = aSender;
   }

   public MNSSender getSender() {
      return sender;
   }

   public void setCorrespondent(MNSCorrespondent aCorrespondent) {
      correspondent = aCorrespondent;
   }

   public MNSCorrespondent getCorrespondent() {
      return correspondent;
   }
}
