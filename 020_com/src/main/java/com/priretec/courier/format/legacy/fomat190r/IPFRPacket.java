package com.priretec.courier.format.legacy.fomat190r;

import java.util.List;

/**
 * A packet groups documents under one doc id, with exchange, transaction and crypto types.
 * getDocuments holds IPFRDocument entries.
 */
public interface IPFRPacket {
   public void addDocument(IPFRDocument aDocument);
   public List<IPFRDocument> getDocuments();

   public String getVersion();
   public void setVersion(String aVersion);

   public String getDocId();
   public void setDocId(String aDocId);

   public String getTypeExchange();
   public void setTypeExchange(String aTypeExchange);

   public void setTransactionType(String aTransactionType);
   public String getTransactionType();

   public String getCryptoType();
   public void setCryptoType(String aCryptoType);

   public void setSender(PFRSender aSender);


   public void setCorrespondent(PFRCorrespondent aCorrespondent);
   public PFRSender getSender();
   public PFRCorrespondent getCorrespondent();
}
