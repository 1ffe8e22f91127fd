/*
 * JAXB model of the taxpayer request that maps only the values the code needs and keeps everything
 * else. At the root, in Document and in ObraschInf, unmapped child elements go into an any list
 * and unmapped attributes go into an otherAttributes map. Marshalling writes these back, so a file
 * that is read, changed through the mapped setters and written again keeps its other content.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

/**
 * Обращение налогоплательщика (вложение документа MNS_OBRNP): идентификатор файла, дата документа и
 * сведения о приложенных файлах (число и имена). Прочие элементы и атрибуты файла сохраняются как есть.
 */
@XmlRootElement(name = "Файл")
@XmlAccessorType(XmlAccessType.FIELD)
public class ObrNP501 {
	@XmlAttribute(name = "ИдФайл")
	protected String idFile;
	@XmlElement(name = "Документ")
	protected Document document;
	/**
	 * Unmapped child elements are collected here as DOM elements, in document order; there is no
	 * accessor, so they only pass through.
	 */
	@XmlAnyElement
	protected List<Object> any = new ArrayList<Object>();
	/**
	 * Unmapped attributes, keyed by qualified name; the map starts empty rather than null.
	 */
	@XmlAnyAttribute
	protected Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public void setIdFile(String idFile) {
		this.idFile = idFile;
	}

	public Document getDocument() {
		return document;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Document {
		@XmlAttribute(name = "ДатаДок")
		protected String dataDok;
		@XmlElement(name = "ОбращИнф")
		protected ObraschInf obraschInf;
		@XmlAnyElement
		protected List<Object> any = new ArrayList<Object>();
		@XmlAnyAttribute
		protected Map<QName, String> otherAttributes = new HashMap<QName, String>();

		public void setDataDok(String dataDok) {
			this.dataDok = dataDok;
		}

		public ObraschInf getObraschInf() {
			return obraschInf;
		}

		/**
		 * Сведения обращения; Прил - приложенные файлы.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class ObraschInf {
			@XmlElement(name = "Прил")
			protected Pril pril;
			@XmlAnyElement
			protected List<Object> any = new ArrayList<Object>();
			@XmlAnyAttribute
			protected Map<QName, String> otherAttributes = new HashMap<QName, String>();

			public Pril getPril() {
				return pril;
			}

			public void setPril(Pril pril) {
				this.pril = pril;
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			public static class Pril {
				/**
				 * КолФайл is stored separately from the name list, and setting one does not change
				 * the other, so callers must keep the count and the number of НаимПрил entries in
				 * step.
				 */
				@XmlAttribute(name = "КолФайл")
				protected BigInteger kolFail;
				@XmlElement(name = "НаимПрил")
				protected List<String> naimPril;

				public BigInteger getKolFail() {
					return kolFail;
				}

				public void setKolFail(BigInteger kolFail) {
					this.kolFail = kolFail;
				}

				public List<String> getNaimPril() {
					// The list is created lazily: it stays null until the first get, and the
					// created list is stored, so additions made through it persist. setNaimPril
					// can put null back.
					if (naimPril == null) {
						naimPril = new ArrayList<String>();
					}
					return naimPril;
				}

				public void setNaimPril(List<String> naimPril) {
					this.naimPril = naimPril;
				}
			}
		}
	}
}
