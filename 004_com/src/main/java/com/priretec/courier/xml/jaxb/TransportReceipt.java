/*
 * JAXB binding for a transport receipt XML document. The root element holds a date-time, a
 * registration number, a package name, a document flow identifier and one package element. The
 * package holds a list of documents, and each document has one content element, a list of
 * signature elements and several attributes. JAXB reads and writes the fields directly, so the
 * getters and setters are only for callers. The lists are created lazily in their getters and have
 * no setters; callers change them through the returned list.
 */
package com.priretec.courier.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * FIELD access binds the protected fields themselves, and propOrder fixes the order of child
 * elements on output. Each name in propOrder must match a field name exactly, including
 * "_package".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "date", "regNum", "packetName", "docId", "_package" })
@XmlRootElement(name = "транспортнаяКвитанция")
public class TransportReceipt
{
	// The dateTime schema type writes this value in xs:dateTime form.
	@XmlElement(name = "датаВремяПоступления", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar date;

	@XmlElement(name = "регистрационныйНомерОрганизации", required = true)
	protected String regNum;

	@XmlElement(name = "наименованиеПакета", required = true)
	protected String packetName;

	@XmlElement(name = "идентификаторДокументооборота", required = true)
	protected String docId;

	// The leading underscore is needed because "package" is a Java keyword; the XML element name
	// comes from the annotation instead.
	@XmlElement(name = "пакет", required = true)
	protected Package _package;

	public XMLGregorianCalendar getDate()
	{
		return date;
	}

	public void setDate(XMLGregorianCalendar value)
	{
		this.date = value;
	}

	public String getRegNum()
	{
		return regNum;
	}

	public void setRegNum(String value)
	{
		this.regNum = value;
	}

	public String getPacketName()
	{
		return packetName;
	}

	public void setPacketName(String value)
	{
		this.packetName = value;
	}

	public String getDocId()
	{
		return docId;
	}

	public void setDocId(String value)
	{
		this.docId = value;
	}

	public Package getPackage()
	{
		return _package;
	}

	public void setPackage(Package value)
	{
		this._package = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "doc" })
	public static class Package
	{

		// required only marks the element in a generated schema; plain unmarshalling without a
		// schema does not enforce it.
		@XmlElement(name = "документ", required = true)
		protected List<Doc> doc;

		// Never returns null: a missing list is replaced by an empty ArrayList stored in the
		// field, so items added to the result stay in the object.
		public List<Doc> getDoc()
		{
			if (this.doc == null)
			{
				this.doc = new ArrayList<>();
			}
			return this.doc;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "content", "sign" })
		public static class Doc
		{
			@XmlElement(name = "содержимое", required = true)
			protected Doc.Content content;

			@XmlElement(name = "подпись", required = true)
			protected List<Doc.Sign> sign;

			// Stores the value of the "зашифрован" attribute. It is a Boolean wrapper, so an
			// absent attribute stays null.
			@XmlAttribute(name = "зашифрован")
			protected Boolean signed;

			@XmlAttribute(name = "идентификаторДокумента")
			protected String docId;

			// Stores the value of the "сжат" attribute, which is null when the attribute is
			// missing.
			@XmlAttribute(name = "сжат")
			protected Boolean ziped;

			@XmlAttribute(name = "типДокумента")
			protected String documentType;

			@XmlAttribute(name = "типСодержимого")
			protected String contentType;

			public Doc.Content getContent()
			{
				return this.content;
			}

			public void setContent(Doc.Content value)
			{
				this.content = value;
			}

			// Created lazily in the same way as getDoc; adding signatures is done only through the
			// returned list.
			public List<Doc.Sign> getSign()
			{
				if (this.sign == null)
				{
					this.sign = new ArrayList<>();
				}
				return this.sign;
			}

			// May return null, so unboxing the result directly into a boolean throws a
			// NullPointerException when the attribute was absent.
			public Boolean isSigned()
			{
				return this.signed;
			}

			public void setSigned(Boolean value)
			{
				this.signed = value;
			}

			public String getDocId()
			{
				return this.docId;
			}

			public void setDocId(String value)
			{
				this.docId = value;
			}

			public Boolean isZiped()
			{
				return this.ziped;
			}

			public void setZiped(Boolean value)
			{
				this.ziped = value;
			}

			public String getDocumentType()
			{
				return this.documentType;
			}

			public void setDocumentType(String value)
			{
				this.documentType = value;
			}

			public String getContentType()
			{
				return this.contentType;
			}

			public void setContentType(String value)
			{
				this.contentType = value;
			}

			// @XmlValue maps the element's text to the value field, and fileName comes from an
			// attribute on the same element.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "value" })
			public static class Content
			{
				@XmlValue
				protected String value;

				@XmlAttribute(name = "имяФайла")
				protected String fileName;

				public String getValue()
				{
					return this.value;
				}

				public void setValue(String value)
				{
					this.value = value;
				}

				public String getFileName()
				{
					return this.fileName;
				}

				public void setFileName(String value)
				{
					this.fileName = value;
				}
			}

			// Has the same text-and-fileName layout as Content, plus a role attribute; a document
			// can carry any number of these.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "value" })
			public static class Sign
			{
				@XmlValue
				protected String value;

				@XmlAttribute(name = "имяФайла")
				protected String fileName;

				@XmlAttribute(name = "роль")
				protected String role;

				public String getValue()
				{
					return this.value;
				}

				public void setValue(String value)
				{
					this.value = value;
				}

				public String getFileName()
				{
					return this.fileName;
				}

				public void setFileName(String value)
				{
					this.fileName = value;
				}

				public String getRole()
				{
					return this.role;
				}

				public void setRole(String value)
				{
					this.role = value;
				}
			}
		}
	}
}
