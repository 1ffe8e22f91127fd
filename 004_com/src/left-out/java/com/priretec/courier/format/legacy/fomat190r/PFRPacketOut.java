/*
 * Mutable outgoing packet that keeps its documents in insertion order along with header values, a
 * sender, a correspondent and an extra PFRSOS part. The version always starts at "1.2". Only the
 * three-argument constructor generates a packet id; the no-argument one leaves it null until
 * setDocId is called.
 */
package com.priretec.courier.format.legacy.fomat190r;

import com.priretec.courier.format.legacy.exchange.UUIDString;

import java.util.ArrayList;
import java.util.List;

public class PFRPacketOut implements IPFRPacket {

	/**
	 * Default version given by both constructors; setVersion can override it.
	 */
	private final String ATTR_VERSION_DEFAULT = "1.2";
	private String version = null;
	private String id = null;
	private String typeExchange = null;
	private String transactionType = null;
	private String cryptoType = null;
    
	/**
	 * Created once; getDocuments returns this list itself, so adding to it directly works like
	 * calling addDocument.
	 */
	private final List<IPFRDocument> documents = new ArrayList<>();
	/**
	 * Not part of the packet contract and reached only through setSOS and getSOS.
	 */
	private PFRSOS sos = null;
	private PFRSender sender = null;
	private PFRCorrespondent correspondent = null;

	public PFRPacketOut() {
		this.version = ATTR_VERSION_DEFAULT;
	}

	/**
	 * The argument order is crypto type, exchange type, transaction type; getDocId then returns
	 * the new id.
	 */
	public PFRPacketOut(String cryptoType, String typeExchange, String transactionType) {
		this.id = UUIDString.getID();
		this.typeExchange = typeExchange;
		this.transactionType = transactionType;
		this.cryptoType = cryptoType;
		this.version = ATTR_VERSION_DEFAULT;
	}

	@Override
    public void addDocument(IPFRDocument doc)
    {
        documents.add(doc);
    }

	@Override
    public List<IPFRDocument> getDocuments()
    {
        return documents;
    }

	@Override
    public String getVersion()
    {
        return version;
    }

	@Override
    public void setVersion(String s) {
        this.version = s;
    }

	@Override
    public String getDocId()
    {
        return id;
    }

	@Override
    public void setDocId(String s)
    {
    	// Passing null makes a fresh generated id instead of clearing it, so after this call the
    	// id is never null.
    	if(s != null)
    	{
    		id = s;
    	}
    	else
    		id = UUIDString.getID();
    }

	@Override
    public String getTypeExchange()
    {
        return typeExchange;
    }

	@Override
    public void setTypeExchange(String s)
    {
        typeExchange = s;
    }

	@Override
    public String getTransactionType()
    {
        return transactionType;
    }

	@Override
    public void setTransactionType(String s)
    {
        transactionType = s;
    }
	
	@Override
    public String getCryptoType()
    {
        return cryptoType;
    }

	@Override
    public void setCryptoType(String ct)
    {
        cryptoType = ct;
    }

	@Override
    public void setSender(PFRSender s)
    {
        sender = s;
    }

	@Override
	public void setCorrespondent(PFRCorrespondent c) {
		correspondent = c;
	}
	
	public void setSOS(PFRSOS p) {
		sos = p;
	}

	@Override
	public PFRSender getSender() {
		return sender;
	}

	@Override
	public PFRCorrespondent getCorrespondent() {
		return correspondent;
	}

	public PFRSOS getSOS() {
		return sos;
	}

}
