/*
 * Writes a letter-description XML document as a stream of SAX events sent to the handler from
 * getContentHandler(). generateDocument fixes the element order: subject, send timestamp, letter
 * id, answer-to id, category, a body holding the letter's signatures, then the attachment list.
 * Each part is written by its own protected method, so a subclass can change the root or reuse
 * single sections. All elements except signatures share one empty attribute set. createSignElement
 * is the one place a signature becomes an element with a role attribute and Base64 text.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

/**
 * Класс для генерации файла описания письма.
 */
public class PFRMailDescriptionSAXDriver extends AbstractSAXDriver implements PFRTags {
	private String subject;

	private String categoryMail;

	private String idAnswerMail;

	/**
	 * Mixed list of documents; generateMailAttachList writes only the entries whose getType()
	 * equals one fixed type string and skips the rest.
	 */
	final List pfrDocList;

	/**
	 * Letter-level signatures. This class casts each element to Sign, while PFRMailAnswerSAXDriver
	 * casts the same field to PFRSign, so what the list holds depends on the class that is built.
	 */
	protected List signData;

	/**
	 * Used only to work out each letter signature's role, through PensUtil.getSignLevel(sign,
	 * org).
	 */
	protected Org org;

	private String idMail;

	/**
	 * Keeps the given lists by reference without copying them, so changes made to them before
	 * generation show up in the output.
	 */
	public PFRMailDescriptionSAXDriver(String subject, String categoryMail, List signData, Org org,
					   List pfrDocList, String idMail, String idAnswerMail) {
		this.subject = subject;
		this.categoryMail = categoryMail;
		this.signData = signData;
		this.org = org;
		this.pfrDocList = pfrDocList;
		this.idMail = idMail;
		this.idAnswerMail = idAnswerMail;
	}

	/**
	 * Order matters: each startElement must be closed by an endElement with the same name in
	 * reverse order, or the handler gets badly nested XML. The shared attrs is never filled, so
	 * every element opened with it has no attributes.
	 */
	protected void generateDocument() throws SAXException {
		Attributes attrs = new AttributesImpl();

		// описание письма
		getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430", attrs);

		// Written before the timestamp, so the subject element is always the first child of the
		// root.
		generateSubject(attrs);

		// дата время отправки
		getContentHandler().startElement("", "", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", attrs);
		// The timestamp is the moment of generation, not a stored value, so two runs on the same
		// data give different output here.
		Date date = new Date();
		String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
		getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
		getContentHandler().endElement("", "", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");

		// идентификатор письма
		generateIdMail(attrs);

		// идентификатор письма, на которое отвечаем
		getContentHandler().startElement("", "", "\u043e\u0442\u0432\u0435\u0442\u041d\u0430\u041f\u0438\u0441\u044c\u043c\u043e", attrs);
		// When the answer-to id is null or empty the element is still written, but with no text,
		// so it is always present in the output.
		if ((idAnswerMail != null) && (idAnswerMail.length() != 0)) getContentHandler().characters(idAnswerMail.toCharArray(),
				0, idAnswerMail.toCharArray().length);
		getContentHandler().endElement("", "", "\u043e\u0442\u0432\u0435\u0442\u041d\u0430\u041f\u0438\u0441\u044c\u043c\u043e");

		// категория письма
		getContentHandler().startElement("", "", "\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f\u041f\u0438\u0441\u044c\u043c\u0430", attrs);
		// Same rule as the answer-to id: a null or empty category gives an empty element rather
		// than no element.
		if ((categoryMail != null) && (categoryMail.length() != 0)) getContentHandler().characters(categoryMail.toCharArray(),
				0, categoryMail.toCharArray().length);
		getContentHandler().endElement("", "", "\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f\u041f\u0438\u0441\u044c\u043c\u0430");

		// подписи
		generateMailSign(attrs);

		// список приложений
		generateMailAttachList(attrs);

		getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430");
	}

	/**
	 * Precondition: idMail must not be null, because toCharArray is called on it without a check.
	 * An empty id gives an empty element.
	 */
	protected void generateIdMail(Attributes attrs) throws SAXException {
		getContentHandler().startElement("", "", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u041f\u0438\u0441\u044c\u043c\u0430", attrs);
		getContentHandler().characters(idMail.toCharArray(), 0, idMail.toCharArray().length);
		getContentHandler().endElement("", "", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u041f\u0438\u0441\u044c\u043c\u0430");
	}

	/**
	 * Nests the signature container inside a body element, so signatures are two levels below the
	 * root. With an empty signData both wrappers are still written, with nothing inside.
	 */
	protected void generateMailSign(Attributes attrs) throws SAXException {
		getContentHandler().startElement("", "", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", attrs);

		getContentHandler().startElement("", "", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", attrs);
		Iterator it = signData.iterator();
		while (it.hasNext()) {
			Sign sign = (Sign) it.next();
			// The role attribute is not read from the signature itself but computed from it
			// together with org.
			createSignElement(sign.getData(), PensUtil.getSignLevel(sign, org));
		}
		getContentHandler().endElement("", "", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438");

		getContentHandler().endElement("", "", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430");
	}

	/**
	 * A null subject gives an empty element. An empty string gives the same result, since
	 * characters is called with length 0.
	 */
	protected void generateSubject(Attributes attrs) throws SAXException {
		getContentHandler().startElement("", "", "\u0442\u0435\u043c\u0430", attrs);
		if (subject != null) getContentHandler().characters(subject.toCharArray(), 0, subject.toCharArray().length);
		getContentHandler().endElement("", "", "\u0442\u0435\u043c\u0430");
	}

	/**
	 * Example: pfrDocList holds three documents and two have the matching type. The output is a
	 * list element with two attachment children in list order. If none match, the list element is
	 * written empty.
	 */
	protected void generateMailAttachList(Attributes attrs) throws SAXException {
		getContentHandler().startElement("", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", attrs);

		//список документов
		Iterator itDocList = pfrDocList.iterator();
		while (itDocList.hasNext()) {
			IPFRDocument pfrDocument = (IPFRDocument) itDocList.next();
			// Precondition: getType() must not return null, because equals is called on it.
			if (!pfrDocument.getType().equals("\u043f\u0438\u0441\u044c\u043c\u043e\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435")) continue;

			//документ
			getContentHandler().startElement("", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", attrs);

			//идентификатор документа
			getContentHandler().startElement("", "", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", attrs);
			// The document id is written without a null check, so every matching document needs
			// one.
			getContentHandler().characters(pfrDocument.getId().toCharArray(), 0, pfrDocument.getId().toCharArray().length);
			getContentHandler().endElement("", "", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");

			//вставляем имя файла
			getContentHandler().startElement("", "", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", attrs);
			// Unlike PFRDescriptionSAXDriver.nextElement, the file-name element is always written
			// here, and a null name fails on toCharArray.
			getContentHandler().characters(pfrDocument.getOriginalFileName().toCharArray(), 0, pfrDocument.getOriginalFileName().toCharArray().length);
			getContentHandler().endElement("", "", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430");

			//подписи
			List signList = pfrDocument.getSigns();
			// Each attachment gets its own signature container, written even when its sign list is
			// empty. The signature role comes from each PFRSign's own getType(), not from org.
			getContentHandler().startElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", attrs);
			Iterator itSign = signList.iterator();
			while (itSign.hasNext()) {
				PFRSign pfrSign = (PFRSign) itSign.next();
				createSignElement(pfrSign.getContent(), pfrSign.getType());
			}
			getContentHandler().endElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438");

			//конец операции с очередным документом
			getContentHandler().endElement("", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435");
		}

		getContentHandler().endElement("", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439");
	}

	/**
	 * Builds a fresh AttributesImpl on each call, so the role attribute of one signature never
	 * reaches the next signature or the shared empty attrs. The element text is whatever the
	 * encoder returns for the raw signature bytes.
	 */
	protected void createSignElement(byte[] pfrSign, String typeSign) throws SAXException {
		BASE64Encoder encoder = new BASE64Encoder();
		AttributesImpl attrsImpl = new AttributesImpl();
		attrsImpl.addAttribute("", "\u0440\u043e\u043b\u044c", "\u0440\u043e\u043b\u044c", "CDATA", typeSign);
		String base64SignString = encoder.encode(pfrSign);

		getContentHandler().startElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c", attrsImpl);
		getContentHandler().characters(base64SignString.toCharArray(), 0, base64SignString.toCharArray().length);
		getContentHandler().endElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c");
	}
}
