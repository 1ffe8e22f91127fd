/*
 * Builds a registration-information document as SAX events for one subject: an insurer, a provider
 * or a pension fund office, chosen by the TYPEREG field. The DocContent constructor collects
 * certificates at once. IDs from the "certs" table are matched against the default MS certificate
 * store, and each match becomes a CertPropertyObject with the Base64 certificate, a signer level
 * and an active flag. generateDocument then writes the generation time, the subject attributes and
 * one certificate list per collected object. The subject helpers all branch on the same three
 * TYPEREG texts and return an empty string for any other value or any exception.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.util.CertPropertyObject;
import com.priretec.courier.util.udc.UDCUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.core.conv.Base64;
import ru.priretec.pens.PensUtil;

/**
 * <b>PFRCardRecordFromCardSAXDriver</b> - для обработки карты регистрации УПФР, провайдера и
 * страхователя (регистрационнаяИнформация)
 */
public class PFRCardRecordFromCardSAXDriver extends AbstractSAXDriver implements PFRTags
{

	private DocContent docContent;
	/**
	 * Set only by the DocContent constructor. generateDocument iterates it directly, so it must be
	 * filled before generation.
	 */
	public List certs;

	/**
	 * Пустой конструктор: содержимое документа и список сертификатов не заполняются
	 * @throws Exception
	 */
	public PFRCardRecordFromCardSAXDriver() throws Exception
	{
	}

	public PFRCardRecordFromCardSAXDriver(DocContent docContent) throws Exception
	{
		super();
		this.docContent=docContent;
		certs=getCerts();

	}

	/**
	 * Возвращает список сертификатов для заполнения данных сертификата карты регистрации
	 * @return the list of {@link CertPropertyObject}
	 * @throws Exception if a certificate listed in the table is missing in the store
	 */
	public List getCerts() throws Exception
	{
		List certArray = new ArrayList();
		// Maps each table certificate ID to the signer level. A repeated ID collapses into one
		// key, so the completeness check below counts distinct IDs.
		Map certArchKeyRefList = new HashMap();
		// IDs whose ForCrypt cell is true. A null cell counts as false.
		List certArchKeyRefCryptList = new ArrayList();
		IDocTable table = docContent.getTable("certs");
		Iterator rows = table.getRows();
		while(rows.hasNext())
		{
			ITableRow row = (ITableRow)rows.next();
			// Every row gets the same level, because getSignLevel depends only on TYPEREG.
			certArchKeyRefList.put(row.getValue("CertID").toString(),this.getSignLevel());
			if(row.getValue("ForCrypt")!=null && ((Boolean)row.getValue("ForCrypt")).booleanValue())
				certArchKeyRefCryptList.add(row.getValue("CertID").toString());
		}

		//получаем сертификаты из хранилища по умолчанию
		MSCertificateStore certStore=MSCertificateStore.openDefaultStore();
		List list=certStore.getCertificateList();
		// The whole list is fetched before the store is closed, and matching below works only on
		// that list.
		certStore.close();

		Iterator it=list.iterator();
		while(it.hasNext())
		{
			MSCertificate certificate = (MSCertificate)it.next();
			CertPropertyObject prop_c = new CertPropertyObject();
			// Store certificates whose ID is not in the table are skipped, and the object created
			// for them is dropped.
			if(certArchKeyRefList.containsKey(certificate.getID()))
			{
				prop_c.setCertBase64(Base64.encode(certificate.getJCACertificate().getEncoded()));
				prop_c.setSignLeavel((String)certArchKeyRefList.get(certificate.getID()));
				// Only encryption certificates get "true". Others keep whatever default
				// CertPropertyObject holds, and that later becomes the активный attribute.
				if(certArchKeyRefCryptList.contains(certificate.getID()))
					prop_c.setCertActiv("true");
				certArray.add(prop_c);
			}
		}

		// Example: the table lists IDs A and B but the store holds only A. One object is collected
		// against two keys, so the exception is thrown.
		if(certArray.size()<certArchKeyRefList.size())
		{
			throw new Exception("Отсутствует один из сертификатов страхователя");
		}

		return certArray;
	}

	protected void generateDocument() throws SAXException
	{
		Attributes empty_attrs = new AttributesImpl();
		String data;

		getContentHandler().startElement("","регистрационнаяИнформация","регистрационнаяИнформация",empty_attrs);

		getContentHandler().startElement("","датаВремяФормирования","датаВремяФормирования",empty_attrs);
		// The timestamp is taken at generation time, not from any field of the document content.
		Date date = new Date();
		data=PensUtil.ATTR_DATE_TIME_XML.format(date);
		getContentHandler().characters(data.toCharArray(),0,data.toCharArray().length);
		getContentHandler().endElement("","датаВремяФормирования","датаВремяФормирования");

		getContentHandler().startElement("","списокСубъектов","списокСубъектов",empty_attrs);
		getContentHandler().startElement("","субъект","субъект",getSubjectAttrib());

		Iterator it_certs=certs.iterator();
		while(it_certs.hasNext())
		{
			CertPropertyObject cert_prop = (CertPropertyObject)it_certs.next();
			// Each certificate gets its own списокСертификатов wrapper. Its типПодписанта is
			// recomputed from TYPEREG rather than read from the level stored in the certificate
			// object.
			getContentHandler().startElement("","списокСертификатов","списокСертификатов",getSignType(getSignLevel()));
			getContentHandler().startElement("","сертификат","сертификат",getCertActiv(cert_prop.getCertActiv()));
			char[] array = cert_prop.getCertBase64().toCharArray();
			getContentHandler().characters(array, 0, array.length);
			getContentHandler().endElement("","сертификат","сертификат");
			getContentHandler().endElement("","списокСертификатов","списокСертификатов");
		}
		getContentHandler().endElement("","субъект","субъект");
		getContentHandler().endElement("","списокСубъектов","списокСубъектов");

		getContentHandler().endElement("","регистрационнаяИнформация","регистрационнаяИнформация");

	}

	public Attributes getCertActiv(String certActiv)
	{
		AttributesImpl attr = new AttributesImpl();
		attr.addAttribute("","активный","активный","CDATA",certActiv);
		return attr;
	}


	public Attributes getSubjectAttrib()
	{
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("","идентификаторСубъекта","идентификаторСубъекта","CDATA",getSubjectID());
		attrs.addAttribute("","типСубъекта","типСубъекта","CDATA",getsubjectType());
		attrs.addAttribute("","имя","имя","CDATA",getSubjectName());
		return attrs;
	}

	public String getSubjectID()
	{

		try {
			// For provider registration, the ID is the current organisation's system name if it is
			// a UDC. Otherwise it is the system name of the correspondent UDC for the local
			// organisation. A missing field or any other exception yields an empty string.
			if(docContent.getField("TYPEREG").getValue().equals("Регистрация Страхователя"))
				return docContent.getField("SYSTEMNAME_S").getValue();
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация провайдера"))
				return UDCUtil.isUDC(Session.getSession().getCurrentOrg().getSystemName())?Session.getSession().getCurrentOrg().getSystemName() : UDCUtil.getCorrespondentUDCByLocalOrg().getSystemName();
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация УПФР"))
				return docContent.getField("SYSTEMNAME_U").getValue();
			else
				return "";
		} catch (Exception e) {
			return "";
		}
	}

	public String getsubjectType()
	{
		try {
			// The result becomes the типСубъекта attribute, so an unknown TYPEREG writes an empty
			// attribute value.
			if(docContent.getField("TYPEREG").getValue().equals("Регистрация Страхователя"))
				return "АбонентСЭД";
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация провайдера"))
				return "Провайдер";
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация УПФР"))
				return "ОрганПФР";
			else
				return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Возвращает наименование страхователя/провайдера/пфр
	 * @return the signer name (subject) in string representation
	 */
	public String getSubjectName()
	{
		try {
			// Provider registration names the subject with the fixed text "УДЦ" instead of a field
			// value.
			if(docContent.getField("TYPEREG").getValue().equals("Регистрация Страхователя"))
				return docContent.getField("NAME_S").getValue();
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация провайдера"))
				return "УДЦ";
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация УПФР"))
				return docContent.getField("NAME_U").getValue();
			else
				return "";
		} catch (Exception e) {
			return "";
		}
	}

	public Attributes getSignType(String signTypeValue)
	{
		AttributesImpl attr = new AttributesImpl();
		attr.addAttribute("","типПодписанта","типПодписанта","CDATA",signTypeValue);
		return attr;
	}

	/**
	 * Возвращает уровень подписи сертификата страхователя/провайдера/пфр
	 */
	public String getSignLevel()
	{
		try {
			// Besides the типПодписанта attribute, this value is stored in every certificate
			// object built by getCerts. An unknown or unreadable TYPEREG gives an empty string in
			// both places.
			if(docContent.getField("TYPEREG").getValue().equals("Регистрация Страхователя"))
				return "руководитель";
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация провайдера"))
				return "провайдер";
			else if(docContent.getField("TYPEREG").getValue().equals("Регистрация УПФР"))
				return "представительПФР";
			else
				return "";
		} catch (Exception e) {
			return "";
		}
	}

}
