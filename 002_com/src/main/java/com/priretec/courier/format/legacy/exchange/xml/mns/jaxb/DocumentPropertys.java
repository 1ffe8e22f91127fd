/*
 * JAXB binding of one document entry in packageDescription.xml. With field access each attribute
 * takes its field's name, so the file name comes from the fileName attribute, even though its
 * accessors are getFileNeme and setFileNeme.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Документ в описании пакета: идентификатор, тип и код документа, тип содержимого, исходное имя файла,
 * признаки сжатия и шифрования, файл содержимого и файлы подписей.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DocumentPropertys
{
	@XmlAttribute
	protected String documentID;
	@XmlAttribute
	protected String documentType;
	/**
	 * A numeric code kept as text; readPacket turns it into the document type ID, using -1 when it
	 * is null or empty.
	 */
	@XmlAttribute
	protected String codeDocument;
	@XmlAttribute
	protected String contentsType;
	@XmlAttribute
	protected String fileName;
	/**
	 * These are primitive flags, so an absent attribute reads as false.
	 */
	@XmlAttribute
	protected boolean zipped;
	@XmlAttribute
	protected boolean crypted;
	/**
	 * May be null, in which case readPacket leaves the document without content.
	 */
	@XmlElement
	protected TagFileName contentProperty;
	/**
	 * One entry per signature file. The list starts empty, and getSignProperty returns this same
	 * list, so changes made by callers land here.
	 */
	@XmlElement
	protected List<SignProperty> signProperty = new ArrayList<SignProperty>();

	public String getDocumentID()
	{
		return documentID;
	}

	public void setDocumentID(String documentID)
	{
		this.documentID = documentID;
	}

	public String getDocumentType()
	{
		return documentType;
	}

	public void setDocumentType(String documentType)
	{
		this.documentType = documentType;
	}

	public String getCodeDocument()
	{
		return codeDocument;
	}

	public void setCodeDocument(String codeDocument)
	{
		this.codeDocument = codeDocument;
	}

	public String getContentsType()
	{
		return contentsType;
	}

	public void setContentsType(String contentsType)
	{
		this.contentsType = contentsType;
	}

	public String getFileNeme()
	{
		return fileName;
	}

	public void setFileNeme(String fileName)
	{
		this.fileName = fileName;
	}

	public boolean isZipped()
	{
		return zipped;
	}

	public void setZipped(boolean zipped)
	{
		this.zipped = zipped;
	}

	public boolean isCrypted()
	{
		return crypted;
	}

	public void setCrypted(boolean crypted)
	{
		this.crypted = crypted;
	}

	public TagFileName getContentProperty()
	{
		return contentProperty;
	}

	public void setContentProperty(TagFileName contentProperty)
	{
		this.contentProperty = contentProperty;
	}

	public List<SignProperty> getSignProperty()
	{
		return signProperty;
	}

	public void addSignProperty(SignProperty property)
	{
		signProperty.add(property);
	}
}
