/*
 * Describes one abonent card-record setting for JAXB. The abonent type and the name pattern are
 * attributes of the root element abonentStatCardrecordProperty, a name JAXB takes from the class.
 * The signer type, the abonent group and a nested CreateSetupFileProperty are child elements.
 * Every property is a plain getter/setter pair with no checks, so any of them may be null, and
 * JAXB then leaves that attribute or element out.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AbonentStatCardrecordProperty {
	private String abonentType;
	private String abonentPattern;
	private TagValue signType;
	private TagValue abonentGroupName;
	private CreateSetupFileProperty createSetupFileProperty;
	
	@XmlAttribute(name = "тип")
	public String getAbonentType() {
		return abonentType;
	}
	public void setAbonentType(String abonentType) {
		this.abonentType = abonentType;
	}
	
	@XmlAttribute(name = "шаблонИмени")
	public String getAbonentPattern() {
		return abonentPattern;
	}
	public void setAbonentPattern(String abonentPattern) {
		this.abonentPattern = abonentPattern;
	}

	
	@XmlElement(name = "типПодписанта")
	public TagValue getSignType() {
		return signType;
	}
	public void setSignType(TagValue signType) {
		this.signType = signType;
	}
	
	@XmlElement(name = "группаАбонентов")
	public TagValue getAbonentGroupName() {
		return abonentGroupName;
	}
	public void setAbonentGroupName(TagValue abonentGroupName) {
		this.abonentGroupName = abonentGroupName;
	}

	/**
	 * The nested block is written here under this element name, not under the root name that
	 * CreateSetupFileProperty declares for itself.
	 */
	@XmlElement(name = "настройкаФормированияУстановочныхФайлов")
	public CreateSetupFileProperty getCreateSetupFileProperty() {
		return createSetupFileProperty;
	}
	public void setCreateSetupFileProperty(CreateSetupFileProperty createSetupFileProperty) {
		this.createSetupFileProperty = createSetupFileProperty;
	}
}
