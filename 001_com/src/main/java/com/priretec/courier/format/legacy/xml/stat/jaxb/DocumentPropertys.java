/*
 * Holds the properties of one document in a packet listing for JAXB. The type, content type,
 * original file name, compressed and encrypted flags and document identifier are attributes; the
 * content and the signatures are child elements. OpisPacket keeps a list of these under документ.
 * The signature list exists from construction, and addSignProperty fills it, or JAXB fills it
 * through the getter when reading.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Класс для хранения свойств документа
 * 
 */
@XmlRootElement
public class DocumentPropertys {
	private String documentType; // тип документа
	private String contentsType; // Тип содержимого
	private String fileNeme; // Исходное имя файла
	/**
	 * The primitive flags default to false, so an element read without сжат or зашифрован reports
	 * neither, and both attributes are always written.
	 */
	private boolean isZipped; // Сжат
	private boolean isCrypted; // Зашифрован
	private String documentID; // Идентификационный номер документа обмена
	private TagFileName contentProperty;
			
	private List<SignProperty> signProperty = new ArrayList<SignProperty>();

	@XmlAttribute(name = "зашифрован")
	public boolean isCrypted() {
		return isCrypted;
	}

	public void setCrypted(boolean isCrypted) {
		this.isCrypted = isCrypted;
	}

	@XmlAttribute(name = "сжат")
	public boolean isZipped() {
		return isZipped;
	}

	public void setZipped(boolean isZipped) {
		this.isZipped = isZipped;
	}

	@XmlAttribute(name = "идентификаторДокумента")
	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	@XmlAttribute(name = "типДокумента")
	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	@XmlAttribute(name = "типСодержимого")
	public String getContentsType() {
		return contentsType;
	}

	public void setContentsType(String contentsType) {
		this.contentsType = contentsType;
	}

	@XmlAttribute(name = "исходноеИмяФайла")
	public String getFileNeme() {
		return fileNeme;
	}

	public void setFileNeme(String fileNeme) {
		this.fileNeme = fileNeme;
	}

	@XmlElement(name = "содержимое")
	public TagFileName getContentProperty() {
		return contentProperty;
	}

	public void setContentProperty(TagFileName contentProperty) {
		this.contentProperty = contentProperty;
	}

	/**
	 * There is no setter, so unmarshalling adds to the list this getter returns, and every caller
	 * shares that same list object.
	 */
	@XmlElement(name = "подпись")
	public List<SignProperty> getSignProperty() {
		return signProperty;
	}

	/**
	 * Appends in call order, first creating the list if the field is null.
	 */
	public void addSignProperty(SignProperty signProperty) {
		if (this.signProperty == null)	this.signProperty = new ArrayList<SignProperty>();
		this.signProperty.add(signProperty);
	}
	
	

}
