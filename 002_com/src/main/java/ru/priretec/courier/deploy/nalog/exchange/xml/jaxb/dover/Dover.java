/*
 * JAXB binding for a power-of-attorney file. The root Файл carries the ИдФайл attribute and a
 * Документ element, whose СвПредст holds the represented organisation as НПЮЛ. Only this path is
 * typed. At each level, the any list and otherAttributes map collect unmapped child elements and
 * attributes, so they are written back when the object is marshalled again. Field access means the
 * annotated fields, not the getters, define the mapping.
 */
package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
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
 * Доверенность NO_DOVER, которую налогоплательщик выдал уполномоченному представителю (AddFileDoverMNS):
 * идентификатор файла и сведения о представляемой организации. Прочие элементы и атрибуты файла
 * сохраняются как есть.
 */
@XmlRootElement(name = "Файл")
@XmlAccessorType(XmlAccessType.FIELD)
public class Dover {
	@XmlAttribute(name = "ИдФайл")
	protected String fileId;
	@XmlElement(name = "Документ")
	protected Document document;
	/**
	 * Without lax, unknown child elements are stored here as DOM Element objects.
	 */
	@XmlAnyElement
	protected List<Object> any = new ArrayList<Object>();
	@XmlAnyAttribute
	protected Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * The only setter; the other values are filled by unmarshalling and read through getters.
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Static nested, so JAXB can create it without an enclosing Dover instance.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Document {
		@XmlElement(name = "СвПредст")
		protected SvPredst svPredst;
		@XmlAnyElement
		protected List<Object> any = new ArrayList<Object>();
		@XmlAnyAttribute
		protected Map<QName, String> otherAttributes = new HashMap<QName, String>();

		public SvPredst getSvPredst() {
			return svPredst;
		}
	}

	/**
	 * Сведения о представляемом: организация (НПЮЛ).
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SvPredst {
		@XmlElement(name = "НПЮЛ")
		protected SvJurLitso npjul;
		@XmlAnyElement
		protected List<Object> any = new ArrayList<Object>();
		@XmlAnyAttribute
		protected Map<QName, String> otherAttributes = new HashMap<QName, String>();

		/**
		 * Null when the file has no НПЮЛ element.
		 */
		public SvJurLitso getNPJUL() {
			return npjul;
		}
	}

}
