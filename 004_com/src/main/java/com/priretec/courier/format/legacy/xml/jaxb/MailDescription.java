package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/** 
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mailSubject",
    "dateTimeSend",
    "mailId",
    "mailAnswer",
    "mailCategory",
    "mailContent",
    "mailAttachList",
    "expansion"
})
@XmlRootElement(name = "описаниеПисьма")
public class MailDescription {

    // Field access is used, so these annotation names, not the getter names, set the XML element
    // names. Any field renamed here must also be renamed in propOrder above, or the JAXB context
    // fails to build.
    @XmlElement(name = "тема", required = true)
    protected String mailSubject;
    // The calendar is kept exactly as parsed, including any timezone or fractional seconds. This
    // class does no normalisation.
    @XmlElement(name = "датаВремяОтправки", required = true)
    protected XMLGregorianCalendar dateTimeSend;
    @XmlElement(name = "идентификаторПисьма", required = true)
    protected String mailId;
    @XmlElement(name = "ответНаПисьмо", required = true)
    protected String mailAnswer;
    @XmlElement(name = "категорияПисьма", required = true)
    protected String mailCategory;
    @XmlElement(name = "телоПисьма", required = true)
    protected BodyMailType mailContent;
    @XmlElement(name = "списокПриложений", required = true)
    protected MailAttachListType mailAttachList;
    // Expansion is optional and typed Object, so a null value writes no element. On unmarshal,
    // JAXB chooses the runtime type of whatever content it finds here.
    @XmlElement(name = "расширения")
    protected Object expansion;

    /**
     * Gets the value of the mailSubject property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMailSubject() {
        // Returns null when the element was absent from the input. The required flag is not
        // checked when reading without a schema.
        return mailSubject;
    }

    /**
     * Sets the value of the mailSubject property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMailSubject(String value) {
        // Null is accepted. A null required field is left out on marshal, and only schema
        // validation would reject the result.
        this.mailSubject = value;
    }

    /**
     * Gets the value of the dateTimeSend property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDateTimeSend() {
        return dateTimeSend;
    }

    /**
     * Sets the value of the dateTimeSend property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDateTimeSend(XMLGregorianCalendar value) {
        this.dateTimeSend = value;
    }

    /**
     * Gets the value of the mailId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMailId() {
        return mailId;
    }

    /**
     * Sets the value of the mailId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMailId(String value) {
        this.mailId = value;
    }

    /**
     * Gets the value of the mailAnswer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMailAnswer() {
        return mailAnswer;
    }

    /**
     * Sets the value of the mailAnswer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMailAnswer(String value) {
        this.mailAnswer = value;
    }

    /**
     * Gets the value of the mailCategory property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMailCategory() {
        return mailCategory;
    }

    /**
     * Sets the value of the mailCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMailCategory(String value) {
        this.mailCategory = value;
    }

    /**
     * Gets the value of the mailContent property.
     * 
     * @return
     *     possible object is
     *     {@link BodyMailType }
     *     
     */
    public BodyMailType getMailContent() {
        return mailContent;
    }

    /**
     * Sets the value of the mailContent property.
     * 
     * @param value
     *     allowed object is
     *     {@link BodyMailType }
     *     
     */
    public void setMailContent(BodyMailType value) {
        // The body is stored by reference. Changes made to the passed object later show up in this
        // description.
        this.mailContent = value;
    }

    /**
     * Gets the value of the mailAttachList property.
     * 
     * @return
     *     possible object is
     *     {@link MailAttachListType }
     *     
     */
    public MailAttachListType getMailAttachList() {
        return mailAttachList;
    }

    /**
     * Sets the value of the mailAttachList property.
     * 
     * @param value
     *     allowed object is
     *     {@link MailAttachListType }
     *     
     */
    public void setMailAttachList(MailAttachListType value) {
        // The attachment list is stored by reference, not copied.
        this.mailAttachList = value;
    }

    /**
     * Gets the value of the expansion property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getExpansion() {
        return expansion;
    }

    /**
     * Sets the value of the expansion property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setExpansion(Object value) {
        this.expansion = value;
    }

}
