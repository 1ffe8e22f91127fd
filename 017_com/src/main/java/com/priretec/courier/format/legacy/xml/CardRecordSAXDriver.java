/*
 * Builds an XML registration record as a stream of SAX events from a document's fields and its
 * "signs", "cryptoClient" and "okpos" tables. The constructor matches the key IDs in the first two
 * tables against the certificates in the default MS certificate store. It keeps the matched
 * certificates in a list that generateDocument later walks. generateDocument emits a timestamp,
 * one subject with its attributes, one certificate-list element per kept certificate, and an OKPO
 * dictionary when that table has rows. A key that has no certificate in the store makes
 * construction fail.
 */
package com.priretec.courier.format.legacy.xml;

import com.priretec.courier.action.docedit.proc.utils.CertPropertyObject;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.AbstractSAXDriver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CardRecordSAXDriver extends AbstractSAXDriver implements TagsCardReader
{

	private DocContent docContent;

	/**
	 * Emitted as the subject-type attribute; it starts empty.
	 */
	String subjectType = "";

	/**
	 * Gives an eight-digit date, a literal T, then hours, minutes and seconds separated by colons.
	 */
	public static final SimpleDateFormat ATTR_DATE_TIME_XML = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");

	private List<CertPropertyObject> certs;

	public CardRecordSAXDriver(DocContent docDoc) throws Exception
	{
		docContent = docDoc;
		// Certificates are resolved once, here, so any failure in the lookup aborts construction
		// instead of document generation.
		certs = getCerts();
	}

	/**
	 * Returns one wrapper per store certificate whose ID appears in "signs" or "cryptoClient", and
	 * throws if any referenced ID is missing; the result's order follows HashMap key iteration,
	 * not table or store order.
	 */
	private List<CertPropertyObject> getCerts() throws Exception
	{
		BASE64Encoder encoder = new BASE64Encoder();

		Map<String, CertPropertyObject> certList = new HashMap<String, CertPropertyObject>();
		Map<String, String> signKeyRefList = new HashMap<String, String>();
		List<String> cryptoKeyRefList = new ArrayList<String>();

		IDocTable signs = docContent.getTable("signs");
		Iterator<ITableRow> iterator = signs.getRows();
		ITableRow row;
		while (iterator.hasNext()) {
			row = iterator.next();
			// If two rows share a SignKey, the later row's SignLevel replaces the earlier one.
			signKeyRefList.put(row.getValue("SignKey").toString(), row.getValue("SignLevel").toString());
		}

		IDocTable cryptoClient = docContent.getTable("cryptoClient");
		iterator = cryptoClient.getRows();
		while (iterator.hasNext()) {
			row = iterator.next();
			cryptoKeyRefList.add(row.getValue("CryptoKey").toString());
		}

		// Получаем список сертификатов
		MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
		List<MSCertificate> courierCertList = courierStore.getCertificateList();

		CertPropertyObject certProperty;
		String certID;

		int count = 0;

		for (MSCertificate cert : courierCertList) {
			certProperty = new CertPropertyObject();
			certID = cert.getID();

			// When the store holds two certificates with the same ID, the earlier wrapper is
			// reused, so the later certificate's data overwrites it.
			if (certList.containsKey(certID)) {
				certProperty = certList.get(certID);
				count--;
			}

			certProperty.setMSCert(cert);
			// The stored text is the Base64 form of the certificate's encoded bytes.
			certProperty.setCertBase64(encoder.encode(cert.getJCACertificate().getEncoded()));

			// A signing key also listed in "cryptoClient" gets both a level and the active flag;
			// store certificates in neither table are dropped.
			if (signKeyRefList.containsKey(certID)) {
				certProperty.setSignLeavel(signKeyRefList.get(certID));

				if (cryptoKeyRefList.contains(certID))
					certProperty.setCertActiv("true");

				certList.put(certID, certProperty);
				count++;
			}
			else if (cryptoKeyRefList.contains(certID)) {
				certProperty.setCertActiv("true");
				certList.put(certID, certProperty);
				count++;
			}
		}

		// For example, if "signs" names keys A and B but the store only has A, B is absent from
		// certList and the exception is thrown.
		if (!certList.keySet().containsAll(signKeyRefList.keySet()) || !certList.keySet().containsAll(cryptoKeyRefList)) {
			throw new Exception("Отсутствует один из сертификатов клиента", null);
		}

		Set<String> keySet = certList.keySet();
		List<CertPropertyObject> certs = new ArrayList<CertPropertyObject>();

		for (String aKeySet : keySet) {
			certs.add(certList.get(aKeySet));
		}

		return certs;
	}

	/**
	 * Start and end calls must stay paired in strict nesting order, because the handler receives
	 * them as a single element tree.
	 */
	protected void generateDocument() throws SAXException
	{
		// This attribute set stays empty and is shared by every element that carries no
		// attributes.
		Attributes attrs = new AttributesImpl();

		getContentHandler().startElement("", "регистрационнаяИнформация", "регистрационнаяИнформация", attrs);
		getContentHandler().startElement("", "датаВремяФормирования", "датаВремяФормирования", attrs);
		Date date = new Date();
		String dateString = ATTR_DATE_TIME_XML.format(date);
		getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
		getContentHandler().endElement("", "датаВремяФормирования", "датаВремяФормирования");

		getContentHandler().startElement("", "списокСубъектов", "списокСубъектов", attrs);

		getContentHandler().startElement("", "субъект", "субъект", getSubjectAttrib());

		for (CertPropertyObject certProperty : certs) {
			// Each certificate gets its own list wrapper, which carries that certificate's signer
			// type.
			getContentHandler().startElement("", "списокСертификатов", "списокСертификатов", getSignType(certProperty.getSignLeavel()));
			getContentHandler().startElement("", "сертификат", "сертификат", getCertActiv(certProperty.getCertActiv()));

			getContentHandler().characters(certProperty.getCertBase64().toCharArray(), 0, certProperty.getCertBase64().toCharArray().length);
			getContentHandler().endElement("", "сертификат", "сертификат");
			//конец сертификата
			getContentHandler().endElement("", "списокСертификатов", "списокСертификатов");
		}

		List<String> okpos = getOKPOs();
		// The whole dictionary element is omitted when the "okpos" table has no rows.
		if (!okpos.isEmpty()) {
			getContentHandler().startElement("", "справочник", "справочник", getDictionaryAttrib());
			String okpo_values;
			// The loop's update clause closes each row after its body runs, so every row is closed
			// before the next one opens.
			for (Iterator iterato = okpos.iterator(); iterato.hasNext(); getContentHandler().endElement("", "строка", "строка")) { //конец строки
				okpo_values = (String) iterato.next();
				getContentHandler().startElement("", "строка", "строка", attrs);

				// Each row has three empty columns whose data lives in attributes: the subject's
				// system name, an always-empty ID, and the OKPO value.
				getContentHandler().startElement("", "столбец", "столбец", getSysNameAttrib());
				getContentHandler().endElement("", "столбец", "столбец");

				getContentHandler().startElement("", "столбец", "столбец", getIDAttrib());
				getContentHandler().endElement("", "столбец", "столбец");

				getContentHandler().startElement("", "столбец", "столбец", getOKPOAttrib(okpo_values));
				getContentHandler().endElement("", "столбец", "столбец");
			}

			//конец элемента
			getContentHandler().endElement("", "справочник", "справочник");

		}
		// These closing calls unwind the subject, the subject list and the root in the reverse of
		// their opening order.
		getContentHandler().endElement("", "субъект", "субъект");

		getContentHandler().endElement("", "списокСубъектов", "списокСубъектов");

		getContentHandler().endElement("", "регистрационнаяИнформация", "регистрационнаяИнформация");

	}

	private Attributes getCertActiv(String isActiv)
	{
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "активный", "активный", "CDATA", isActiv);

		return attrs;
	}

	public Attributes getSubjectAttrib()
	{

		AttributesImpl attrs = new AttributesImpl();

		attrs.addAttribute("", "идентификаторСубъекта", "идентификаторСубъекта", "CDATA", getSubjectID());
		attrs.addAttribute("", "типСубъекта", "типСубъекта", "CDATA", subjectType);
		attrs.addAttribute("", "имя", "имя", "CDATA", getSubjectName());
		return attrs;
	}

	/**
	 * StringBuffer.append turns a null field value into the text "null" instead of failing.
	 */
	public String getSubjectID()
	{
		StringBuffer systemNameCorrespondent = new StringBuffer();
		systemNameCorrespondent.append(docContent.getField("SYSTEMNAME").getValue());
		return systemNameCorrespondent.toString();
	}

	public String getSubjectName()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(docContent.getField("NAME").getValue());
		return sb.toString();
	}

	/**
	 * A null level, as for crypto-only certificates, still yields the attribute, but with an empty
	 * value.
	 */
	public Attributes getSignType(String value)
	{

		AttributesImpl attrs = new AttributesImpl();
		//Атрибуты

		if (value != null) {
			attrs.addAttribute("", "типПодписанта", "типПодписанта", "CDATA", value);
		}
		else {
			attrs.addAttribute("", "типПодписанта", "типПодписанта", "CDATA", "");
		}

		return attrs;
	}

	/**
	 * The dictionary name and key field are fixed; only the row values come from the document.
	 */
	public Attributes getDictionaryAttrib()
	{
		AttributesImpl attrs = new AttributesImpl();

		attrs.addAttribute("", "наименование", "наименование", "CDATA", "qref_OKPO");
		attrs.addAttribute("", "ключевоеПоле", "ключевоеПоле", "CDATA", "OKPO");

		return attrs;
	}

	public Attributes getSysNameAttrib()
	{
		AttributesImpl attrs = new AttributesImpl();

		attrs.addAttribute("", "наименование", "наименование", "CDATA", "SystemName");
		attrs.addAttribute("", "значение", "значение", "CDATA", docContent.getField("SYSTEMNAME").getValue());

		return attrs;
	}

	public Attributes getIDAttrib()
	{
		AttributesImpl attrs = new AttributesImpl();

		attrs.addAttribute("", "наименование", "наименование", "CDATA", "ID");
		attrs.addAttribute("", "значение", "значение", "CDATA", "");

		return attrs;
	}

	public Attributes getOKPOAttrib(String okpo_value)
	{
		AttributesImpl attrs = new AttributesImpl();

		attrs.addAttribute("", "наименование", "наименование", "CDATA", "OKPO");
		attrs.addAttribute("", "значение", "значение", "CDATA", okpo_value);

		return attrs;
	}

	/**
	 * Collects the OKPO column of each "okpos" row in table order, converting every value with
	 * toString.
	 */
	public List<String> getOKPOs()
	{
		List<String> okpos = new ArrayList<String>();

		IDocTable okpo = docContent.getTable("okpos");
		Iterator<ITableRow> iterator = okpo.getRows();
		ITableRow row;
		while (iterator.hasNext()) {
			row = iterator.next();
			okpos.add(row.getValue("OKPO").toString());
		}

		return okpos;
	}

}
