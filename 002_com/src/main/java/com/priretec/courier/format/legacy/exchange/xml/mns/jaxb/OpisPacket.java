/*
 * JAXB root of packageDescription.xml, the description read first from each 1.9.0R packet.
 * Attributes are kept as text. readPacket converts the two type IDs to int and builds the packet's
 * sender, correspondent and document list from this object.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Описание пакета (packageDescription.xml в пакете налогового формата): идентификаторы
 * документооборота и транзакции, версия формата, отправитель, получатель и документы пакета.
 */
@XmlRootElement(name = "packageDescription")
@XmlAccessorType(XmlAccessType.FIELD)
public class OpisPacket
{
	/**
	 * readPacket passes this as the last constructor argument of MNSPacketIn.
	 */
	@XmlAttribute
	protected String documentsID;
	@XmlAttribute
	protected String exchangeType;
	/**
	 * Kept as text; readPacket maps null or empty to -1 and parses anything else as an int.
	 */
	@XmlAttribute
	protected String exchangeTypeID;
	@XmlAttribute
	protected String transactionType;
	@XmlAttribute
	protected String transactionTypeID;
	@XmlAttribute
	protected String formatVersion;
	@XmlAttribute
	protected String versionProg;
	/**
	 * Optional; readPacket builds a sender only when this element is present, using its system
	 * name and type.
	 */
	@XmlElement
	protected SubjectType sender;
	@XmlElement
	protected SubjectType senderSystem;
	/**
	 * Optional, like sender; when present it becomes the packet's correspondent.
	 */
	@XmlElement
	protected SubjectType recipient;
	/**
	 * Document entries in file order. readPacket processes them in this order, so the order also
	 * decides which document becomes main when several have MainFile set, or when none does.
	 */
	@XmlElement
	protected List<DocumentPropertys> document = new ArrayList<DocumentPropertys>();

	public String getDocumentsID()
	{
		return documentsID;
	}

	public void setDocumentsID(String documentsID)
	{
		this.documentsID = documentsID;
	}

	public String getExchangeType()
	{
		return exchangeType;
	}

	public void setExchangeType(String exchangeType)
	{
		this.exchangeType = exchangeType;
	}

	public String getExchangeTypeID()
	{
		return exchangeTypeID;
	}

	public void setExchangeTypeID(String exchangeTypeID)
	{
		this.exchangeTypeID = exchangeTypeID;
	}

	public String getTransactionType()
	{
		return transactionType;
	}

	public void setTransactionType(String transactionType)
	{
		this.transactionType = transactionType;
	}

	public String getTransactionTypeID()
	{
		return transactionTypeID;
	}

	public void setTransactionTypeID(String transactionTypeID)
	{
		this.transactionTypeID = transactionTypeID;
	}

	public String getFormatVersion()
	{
		return formatVersion;
	}

	public void setFormatVersion(String formatVersion)
	{
		this.formatVersion = formatVersion;
	}

	public void setVersionProg(String versionProg)
	{
		this.versionProg = versionProg;
	}

	public SubjectType getSender()
	{
		return sender;
	}

	public void setSender(SubjectType sender)
	{
		this.sender = sender;
	}

	public void setSenderSystem(SubjectType senderSystem)
	{
		this.senderSystem = senderSystem;
	}

	public SubjectType getRecipient()
	{
		return recipient;
	}

	public void setRecipient(SubjectType recipient)
	{
		this.recipient = recipient;
	}

	/**
	 * Returns the live list, so changes made by callers affect this description.
	 */
	public List<DocumentPropertys> getDocument()
	{
		return document;
	}

	public void addDocument(DocumentPropertys documentPropertys)
	{
		document.add(documentPropertys);
	}
}
