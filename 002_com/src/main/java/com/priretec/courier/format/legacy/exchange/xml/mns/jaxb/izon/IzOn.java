/*
 * JAXB model of the IZ receipt notice, with the same layout as the delivery-advice File: root
 * identification attributes, one Document with its КНД attribute, the notice block and three
 * participants of type SvUchObm. The tree is built with setters, and the received-file list and
 * each signature list are filled through their getters, which return the stored lists. Element and
 * attribute names come only from the annotations, so the Java names can differ from the XML.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Извещение о получении документа или заявления (файл с префиксом IZ): подтверждающий, отправитель и
 * получатель, дата и время получения и полученные файлы с их подписями (Base64).
 */
@XmlRootElement(name = "Файл")
@XmlAccessorType(XmlAccessType.FIELD)
public class IzOn {
	/**
	 * These are root attributes; any left null is not written.
	 */
	@XmlAttribute(name = "ИдФайл")
	protected String idFile;
	@XmlAttribute(name = "ВерсПрог")
	protected String versProg;
	@XmlAttribute(name = "ВерсФорм")
	protected String versForm;
	@XmlElement(name = "Документ")
	protected Document document;

	public String getIdFile() {
		return idFile;
	}

	public void setIdFile(String idFile) {
		this.idFile = idFile;
	}

	public void setVersProg(String versProg) {
		this.versProg = versProg;
	}

	public void setVersForm(String versForm) {
		this.versForm = versForm;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Document {
		@XmlAttribute(name = "КНД")
		protected String knd;
		/**
		 * The field's type and name differ from the element name СвИзвещП; only the annotation
		 * decides what is read and written.
		 */
		@XmlElement(name = "СвИзвещП")
		protected SvIzveschG svIzveschG;
		@XmlElement(name = "ОтпрДок")
		protected SvUchObm otprDok;
		@XmlElement(name = "ПолучДок")
		protected SvUchObm polDok;
		@XmlElement(name = "ПодтвДок")
		protected SvUchObm podtvDok;

		public void setKnd(String knd) {
			this.knd = knd;
		}

		public SvIzveschG getSvIzveschG() {
			return svIzveschG;
		}

		public void setSvIzveschG(SvIzveschG svIzveschG) {
			this.svIzveschG = svIzveschG;
		}

		public SvUchObm getOtprDok() {
			return otprDok;
		}

		public void setOtprDok(SvUchObm otprDok) {
			this.otprDok = otprDok;
		}

		public SvUchObm getPolDok() {
			return polDok;
		}

		public void setPolDok(SvUchObm polDok) {
			this.polDok = polDok;
		}

		public SvUchObm getPodtvDok() {
			return podtvDok;
		}

		public void setPodtvDok(SvUchObm podtvDok) {
			this.podtvDok = podtvDok;
		}

		/** Сведения извещения: дата и время получения, полученные файлы */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class SvIzveschG {
			/**
			 * Stored as strings and written verbatim, so the caller must supply the date and time
			 * already formatted.
			 */
			@XmlAttribute(name = "ДатаПолуч")
			protected String dataPol;
			@XmlAttribute(name = "ВремяПолуч")
			protected String vremjaPol;
			/**
			 * Starts empty, so the getter returns a list that callers can add to directly; each
			 * entry becomes one СведПолучФайл element, in list order.
			 */
			@XmlElement(name = "СведПолучФайл")
			protected List<SvPolFajl> svPolFajl = new ArrayList<SvPolFajl>();

			public void setDataPol(String dataPol) {
				this.dataPol = dataPol;
			}

			public void setVremjaPol(String vremjaPol) {
				this.vremjaPol = vremjaPol;
			}

			public List<SvPolFajl> getSvPolFajl() {
				return svPolFajl;
			}

			/** Полученный файл: имя без расширения и его подписи */
			@XmlAccessorType(XmlAccessType.FIELD)
			public static class SvPolFajl {
				@XmlAttribute(name = "ИмяПостФайла")
				protected String imjaPostFajl;
				/**
				 * Each string becomes one ЭЦППолФайл element; an empty list writes none.
				 */
				@XmlElement(name = "ЭЦППолФайл")
				protected List<String> ecpPolFajl = new ArrayList<String>();

				public void setImjaPostFajl(String imjaPostFajl) {
					this.imjaPostFajl = imjaPostFajl;
				}

				public List<String> getEcpPolFajl() {
					return ecpPolFajl;
				}
			}
		}
	}
}
