/*
 * JAXB model of the receipt notice. The root File holds identification attributes and one
 * Document, which carries the notice data and three participant records of the shared SvedUchObm
 * type. Callers build the tree top-down with setters and fill the two lists through their getters;
 * JAXB then writes it as the Файл element, and reading it back follows the same path through the
 * getters. Element and attribute names come only from the annotations and differ from the Java
 * names, so any change to the XML goes in the annotation names.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Извещение о получении (КНД 1166008): файл с документом, сведениями о полученных файлах,
 * отправителе, получателе и подтверждающем.
 */
@XmlRootElement(name = "Файл")
@XmlAccessorType(XmlAccessType.FIELD)
public class File {
	/**
	 * All three are root attributes; a field left null is not written.
	 */
	@XmlAttribute(name = "ИдФайл")
	protected String idFile;
	@XmlAttribute(name = "ВерсПрог")
	protected String versionProg;
	@XmlAttribute(name = "ВерсФорм")
	protected String versionFormat;
	/**
	 * If no document is set, only the root attributes are written.
	 */
	@XmlElement(name = "Документ")
	protected Document document;

	public String getIdFile() {
		return idFile;
	}

	public void setIdFile(String idFile) {
		this.idFile = idFile;
	}

	public void setVersionProg(String versionProg) {
		this.versionProg = versionProg;
	}

	public void setVersionFormat(String versionFormat) {
		this.versionFormat = versionFormat;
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
		@XmlElement(name = "СвИзвещП")
		protected SvIzveshP svIzveshP;
		/**
		 * Sender, receiver and confirming party share one type, and only the element name tells
		 * their roles apart.
		 */
		@XmlElement(name = "ОтпрДок")
		protected SvedUchObm otprDoc;
		@XmlElement(name = "ПолучДок")
		protected SvedUchObm poluchDoc;
		@XmlElement(name = "ПодтвДок")
		protected SvedUchObm podtvDoc;

		public void setKnd(String knd) {
			this.knd = knd;
		}

		public SvIzveshP getSvIzveshP() {
			return svIzveshP;
		}

		public void setSvIzveshP(SvIzveshP svIzveshP) {
			this.svIzveshP = svIzveshP;
		}

		public SvedUchObm getOtprDoc() {
			return otprDoc;
		}

		public void setOtprDoc(SvedUchObm otprDoc) {
			this.otprDoc = otprDoc;
		}

		public SvedUchObm getPoluchDoc() {
			return poluchDoc;
		}

		public void setPoluchDoc(SvedUchObm poluchDoc) {
			this.poluchDoc = poluchDoc;
		}

		public SvedUchObm getPodtvDoc() {
			return podtvDoc;
		}

		public void setPodtvDoc(SvedUchObm podtvDoc) {
			this.podtvDoc = podtvDoc;
		}

		/** Сведения об извещении: дата и время получения, полученные файлы */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class SvIzveshP {
			/**
			 * Date and time are kept as plain strings and written exactly as set; no format is
			 * checked here.
			 */
			@XmlAttribute(name = "ДатаПолуч")
			protected String datePoluch;
			@XmlAttribute(name = "ВремяПолуч")
			protected String timePoluch;
			/**
			 * Created empty, so the getter never returns null; callers add entries to the returned
			 * list itself, and each entry becomes one СведПолучФайл element.
			 */
			@XmlElement(name = "СведПолучФайл")
			protected List<SvedPoluchFile> svedPoluchFile = new ArrayList<SvedPoluchFile>();

			public void setDatePoluch(String datePoluch) {
				this.datePoluch = datePoluch;
			}

			public void setTimePoluch(String timePoluch) {
				this.timePoluch = timePoluch;
			}

			public List<SvedPoluchFile> getSvedPoluchFile() {
				return svedPoluchFile;
			}

			/** Полученный файл: имя без расширения и его содержимое (Base64) */
			@XmlAccessorType(XmlAccessType.FIELD)
			public static class SvedPoluchFile {
				@XmlAttribute(name = "ИмяПостФайла")
				protected String namePostupFile;
				/**
				 * Each string becomes its own ЭЦППолФайл element, in list order; an empty list
				 * writes none.
				 */
				@XmlElement(name = "ЭЦППолФайл")
				protected List<String> ecpPoluchFile = new ArrayList<String>();

				public void setNamePostupFile(String namePostupFile) {
					this.namePostupFile = namePostupFile;
				}

				public List<String> getEcpPoluchFile() {
					return ecpPoluchFile;
				}
			}
		}
	}
}
