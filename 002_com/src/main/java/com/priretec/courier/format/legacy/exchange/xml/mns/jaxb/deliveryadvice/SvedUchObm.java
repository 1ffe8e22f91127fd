/*
 * Participant record used three times in the receipt notice: for the sender, the receiver and the
 * confirming party. Each field is a child element, and fields left null are not written, so a
 * caller fills only the ones that apply. For example, one party can get e-mail plus Organization
 * and another codeNO or SpecOperator. Organization and SpecOperator are nested classes whose
 * values are attributes, set through their setters.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Сведения об участнике обмена: адрес электронной почты и организация, код налогового органа
 * или спецоператор.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SvedUchObm {
	@XmlElement(name = "ЭлПочта")
	protected String eMail;
	@XmlElement(name = "Организация")
	protected Organization organization;
	@XmlElement(name = "КодНО")
	protected String codeNO;
	@XmlElement(name = "Спецоператор")
	protected SpecOperator specOperator;

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public void setCodeNO(String codeNO) {
		this.codeNO = codeNO;
	}

	public SpecOperator getSpecOperator() {
		return specOperator;
	}

	public void setSpecOperator(SpecOperator specOperator) {
		this.specOperator = specOperator;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Organization {
		/**
		 * These are the three attributes of Организация; the same НаимОрг attribute name also
		 * appears on Спецоператор.
		 */
		@XmlAttribute(name = "НаимОрг")
		protected String orgName;
		@XmlAttribute(name = "ИННЮЛ")
		protected String orgINN;
		@XmlAttribute(name = "КПП")
		protected String orgKPP;

		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}

		public void setOrgINN(String orgINN) {
			this.orgINN = orgINN;
		}

		public void setOrgKPP(String orgKPP) {
			this.orgKPP = orgKPP;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SpecOperator {
		/**
		 * КодСОС is kept exactly as given; no length or format is checked.
		 */
		@XmlAttribute(name = "КодСОС")
		protected String codeSOS;
		@XmlAttribute(name = "НаимОрг")
		protected String nameOrg;

		public void setCodeSOS(String codeSOS) {
			this.codeSOS = codeSOS;
		}

		public void setNameOrg(String nameOrg) {
			this.nameOrg = nameOrg;
		}
	}
}
