/*
 * Writes the receipt-confirmation XML, reusing the parent's id, signature and attachment sections
 * under a different root. The root opens with a receipt timestamp instead of the subject,
 * answer-to and category parts. Letter signatures are read as PFRSign objects here, with the role
 * taken from each sign's own type.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

/**
 * Класс для генерации файла подтверждения получения письма.
 */
public class PFRMailAnswerSAXDriver extends PFRMailDescriptionSAXDriver {

	public PFRMailAnswerSAXDriver(String subject, List signData, Org org, List pfrDocList, String idMail) {
		// Category and answer-to id are passed as null because this class's generateDocument never
		// writes those elements.
		super(subject, null, signData, org, pfrDocList, idMail, null);
	}

	/**
	 * Unlike the parent, no subject is written even though one is passed to the constructor. The
	 * order is timestamp, letter id, signatures, attachments.
	 */
	protected void generateDocument() throws SAXException {
		Attributes attrs = new AttributesImpl();

		// подтверждение получения
		getContentHandler().startElement("", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", attrs);

		// дата время получения
		getContentHandler().startElement("", "", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", attrs);
		// Receipt time is the moment of generation, formatted the same way as the parent's send
		// time.
		Date date = new Date();
		String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
		getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
		getContentHandler().endElement("", "", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f");

		// идентификатор письма, на которое отвечаем
		generateIdMail(attrs);

		// подписи
		generateMailSign(attrs);

		// список приложений
		generateMailAttachList(attrs);

		getContentHandler().endElement("", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f");
	}

	/**
	 * Same body and container layout as the parent, but signData must hold PFRSign objects, since
	 * a Sign element would fail the cast. org is not used here.
	 */
	protected void generateMailSign(Attributes attrs) throws SAXException {
		getContentHandler().startElement("", "", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", attrs);

		getContentHandler().startElement("", "", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", attrs);
		Iterator it = signData.iterator();
		while (it.hasNext()) {
			PFRSign sign = (PFRSign) it.next();
			createSignElement(sign.getContent(), sign.getType());
		}
		getContentHandler().endElement("", "", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438");

		getContentHandler().endElement("", "", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430");
	}
}
