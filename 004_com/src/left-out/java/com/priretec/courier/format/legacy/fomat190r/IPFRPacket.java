/*
 * Contract for an exchange packet. It holds an ordered list of documents plus header values:
 * version, packet id, exchange type, transaction type, crypto type, sender and correspondent.
 */
package com.priretec.courier.format.legacy.fomat190r;

import java.util.List;

public interface IPFRPacket {

	void addDocument(IPFRDocument doc)	;
    List<IPFRDocument> getDocuments();
    String getVersion();
    void setVersion(String s);
    String getDocId();
    void setDocId(String s);
    String getTypeExchange();
    void setTypeExchange(String s);
    void setTransactionType(String s);
    String getTransactionType();
    String getCryptoType();
    void setCryptoType(String ct);
    void setSender(PFRSender s);
	void setCorrespondent(PFRCorrespondent c);
	PFRSender getSender();
	PFRCorrespondent getCorrespondent();
}
