/*
 * Participant element of the IZ notice, used for the sender, the receiver and the confirming party
 * alike. All four fields are optional child elements and null ones are not written, so the caller
 * decides which combination appears. Here the organization part is the ЮЛ element, whereas the
 * delivery-advice variant uses Организация with the same three attributes.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Участник обмена в извещении: адрес электронной почты и организация, код налогового органа или
 * спецоператор связи.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SvUchObm {
	@XmlElement(name = "ЭлПочта")
	protected String email;
	@XmlElement(name = "ЮЛ")
	protected Jul jul;
	@XmlElement(name = "КодНО")
	protected String kodNo;
	@XmlElement(name = "Спецоператор")
	protected SpecOperat specOperat;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Jul getJul() {
		return jul;
	}

	public void setJul(Jul jul) {
		this.jul = jul;
	}

	public void setKodNo(String kodNo) {
		this.kodNo = kodNo;
	}

	public SpecOperat getSpecOperat() {
		return specOperat;
	}

	public void setSpecOperat(SpecOperat specOperat) {
		this.specOperat = specOperat;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Jul {
		/**
		 * All three are attributes of ЮЛ and are written only when set.
		 */
		@XmlAttribute(name = "НаимОрг")
		protected String naimOrg;
		@XmlAttribute(name = "ИННЮЛ")
		protected String innJul;
		@XmlAttribute(name = "КПП")
		protected String kpp;

		public void setNaimOrg(String naimOrg) {
			this.naimOrg = naimOrg;
		}

		public void setInnJul(String innJul) {
			this.innJul = innJul;
		}

		public void setKpp(String kpp) {
			this.kpp = kpp;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SpecOperat {
		/**
		 * The Java name differs from the attribute: idenSos is written as КодСОС.
		 */
		@XmlAttribute(name = "КодСОС")
		protected String idenSos;
		@XmlAttribute(name = "НаимОрг")
		protected String naimOrg;

		public void setIdenSos(String idenSos) {
			this.idenSos = idenSos;
		}

		public void setNaimOrg(String naimOrg) {
			this.naimOrg = naimOrg;
		}
	}
}
