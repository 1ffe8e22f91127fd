package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "dateTimeIn",
        "mailId",
        "mailContent",
        "mailAttachList",
        "expansion"
})
@XmlRootElement(name = "подтверждениеПолучения")
public class MailAnswer {

	// Shares its root name with AnswerDoc, so the XML alone does not tell the two apart; the JAXB
	// context used decides which class is read. Field access binds these fields directly, and
	// propOrder must follow any field rename.
	@XmlElement(name = "датаВремяПолучения", required = true)
	protected XMLGregorianCalendar dateTimeIn;
	@XmlElement(name = "идентификаторПисьма", required = true)
	protected String mailId;
	// Without a schema, required = true is not checked on unmarshal. A missing element leaves the
	// field null, so code reading nested data must check for null first.
	@XmlElement(name = "телоПисьма", required = true)
	protected BodyMailType mailContent;
	@XmlElement(name = "списокПриложений", required = true)
	protected MailAttachListType mailAttachList;
	// Optional and typed as Object. It is null when absent, and its content is not bound to any
	// class here.
	@XmlElement(name = "расширения")
	protected Object expansion;

	/**
	 * Gets the value of the dateTimeIn property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateTimeIn() {
		return this.dateTimeIn;
	}

	/**
	 * Sets the value of the dateTimeIn property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateTimeIn(final XMLGregorianCalendar value) {
		this.dateTimeIn = value;
	}

	/**
	 * Gets the value of the mailId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMailId() {
		return this.mailId;
	}

	/**
	 * Sets the value of the mailId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMailId(final String value) {
		this.mailId = value;
	}

	/**
	 * Gets the value of the mailContent property.
	 * 
	 * @return possible object is {@link BodyMailType }
	 * 
	 */
	public BodyMailType getMailContent() {
		return this.mailContent;
	}

	/**
	 * Sets the value of the mailContent property.
	 * 
	 * @param value allowed object is {@link BodyMailType }
	 * 
	 */
	public void setMailContent(final BodyMailType value) {
		this.mailContent = value;
	}

	/**
	 * Gets the value of the mailAttachList property.
	 * 
	 * @return possible object is {@link MailAttachListType }
	 * 
	 */
	public MailAttachListType getMailAttachList() {
		return this.mailAttachList;
	}

	/**
	 * Sets the value of the mailAttachList property.
	 * 
	 * @param value allowed object is {@link MailAttachListType }
	 * 
	 */
	public void setMailAttachList(final MailAttachListType value) {
		this.mailAttachList = value;
	}

	/**
	 * Gets the value of the expansion property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getExpansion() {
		return this.expansion;
	}

	/**
	 * Sets the value of the expansion property.
	 * 
	 * @param value allowed object is {@link Object }
	 * 
	 */
	public void setExpansion(final Object value) {
		this.expansion = value;
	}

}
