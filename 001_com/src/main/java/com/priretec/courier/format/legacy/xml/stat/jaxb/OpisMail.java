/*
 * Binds a mail description for JAXB as the root element описание, with six optional TagValue child
 * elements: ОКПО, subject, category, reply reference, update number and update date. A main method
 * fills part of one instance and round-trips it through XMLPersistence.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import com.priretec.util.xml.XMLPersistence;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="описание")
public class OpisMail {
	private TagValue okpo;
	private TagValue mailSubject;
	private TagValue mailAnswer;
	private TagValue mailCategory;
	private TagValue upgradelNumber;
	private TagValue upgradelDate;	

	/**
	 * The accessors are spelled getOkop and setOkop while the field is okpo. JAXB takes the
	 * property from the getter, and the element name stays ОКПО.
	 */
	@XmlElement(name = "ОКПО")
	public TagValue getOkop() {
	    return okpo;
	}
	public void setOkop(TagValue value) {
	    this.okpo = value;
	}

	@XmlElement(name = "тема")
	public TagValue getMailSubject() {
		return mailSubject;
	}
	public void setMailSubject(TagValue value) {
		this.mailSubject = value;
	}

	@XmlElement(name = "категория")
	public TagValue getMailCategory() {
		return mailCategory;
	}

	public void setMailCategory(TagValue value) {
		this.mailCategory = value;
	}

	@XmlElement(name = "ответНа")
	public TagValue getMailAnswer() {
		return mailAnswer;
	}
	public void setMailAnswer(TagValue value) {
		this.mailAnswer = value;
	}
	
	/**
	 * Sets three of the six values, then calls XMLPersistence.save with a fixed file path and the
	 * Windows-1251 encoding name, then XMLPersistence.load on that same path. Any exception is
	 * printed to standard output.
	 */
	public static void main(String[] args) {
		OpisMail opisMail = new OpisMail();
		opisMail.setOkop(new TagValue("1000000001"));
		opisMail.setMailSubject(new TagValue("Это тема письма"));
		opisMail.setMailCategory(new TagValue("Это категория письма"));
		try{
			XMLPersistence.save(opisMail, "C:\\opesmail.xml", "Windows-1251");
			OpisMail opisMail_load = XMLPersistence.load(OpisMail.class, "C:\\opesmail.xml");
			opisMail_load.getMailAnswer();
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
	}
	@XmlElement(name="номерОбновления")
	public TagValue getUpgradelNumber() {
		return upgradelNumber;
	}
	public void setUpgradelNumber(TagValue upgradelNumber) {
		this.upgradelNumber = upgradelNumber;
	}
	@XmlElement(name="датаОбновления")
	public TagValue getUpgradelDate() {
		return upgradelDate;
	}
	public void setUpgradelDate(TagValue upgradelDate) {
		this.upgradelDate = upgradelDate;
	}
}
