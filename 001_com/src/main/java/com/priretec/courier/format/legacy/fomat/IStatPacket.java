/*
 * Defines a packet that groups IStatDocument entries in insertion order with header values:
 * version, packet id, exchange, transaction and crypto types, sender and correspondent.
 */
package com.priretec.courier.format.legacy.fomat;

import java.util.List;

public interface IStatPacket
{

    public abstract void addDocument(IStatDocument ipfrdocument);

    public abstract List getDocuments();

    public abstract String getVersion();

    public abstract String getPacketId();

    /**
     * In StatPacketOut a null argument does not clear the id; it replaces it with a newly
     * generated lowercase GUID.
     */
    public abstract void setPacketId(String s);

    public abstract void setVersion(String s);

    public abstract String getExchangeType();

    public abstract void setExchangeType(String s);

    public abstract void setTransactionType(String s);

    public abstract String getTransactionType();

    public abstract String getCryptoType();

    public abstract void setCryptoType(String s);

    public abstract void setSender(StatSender statSender);

    public abstract void setCorrespondent(StatCorrespondent statCorrespondent);

    public abstract StatSender getSender();

    public abstract StatCorrespondent getCorrespondent();
}
