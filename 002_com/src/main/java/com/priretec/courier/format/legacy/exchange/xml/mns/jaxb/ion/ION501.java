/*
 * Callers reach the taxpayer INN through getDocument, getSvNP, getNpJUL and getInnJUL, and the
 * signer name through getDocument, getPodpisant and getFio. Each link is null when its element is
 * absent from the input, so every step of the chain must be checked before the next call.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Запрос на информационное обслуживание (файл IU_ZAPR...): ИНН организации-налогоплательщика
 * (СвНП/НПЮЛ) и ФИО подписанта. Прочие элементы и атрибуты файла не читаются.
 */
@XmlRootElement(name = "Файл")
@XmlAccessorType(XmlAccessType.FIELD)
public class ION501 {
	@XmlElement(name = "Документ")
	protected Document document;

	public Document getDocument() {
		return document;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Document {
		@XmlElement(name = "СвНП")
		protected SvNP svNP;
		@XmlElement(name = "Подписант")
		protected Podpisant podpisant;

		public SvNP getSvNP() {
			return svNP;
		}

		public Podpisant getPodpisant() {
			return podpisant;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SvNP {
		/**
		 * Only the legal-entity branch НПЮЛ is mapped, so a СвНП without it yields null from
		 * getNpJUL.
		 */
		@XmlElement(name = "НПЮЛ")
		protected NpJUL npJUL;

		public NpJUL getNpJUL() {
			return npJUL;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class NpJUL {
		@XmlAttribute(name = "ИННЮЛ")
		protected String innJUL;

		public String getInnJUL() {
			return innJUL;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Podpisant {
		@XmlElement(name = "ФИО")
		protected FIOType fio;

		public FIOType getFio() {
			return fio;
		}
	}
}
