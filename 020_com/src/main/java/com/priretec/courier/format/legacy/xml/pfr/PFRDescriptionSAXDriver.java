/*
 * Writes a packet description XML as SAX events: a root element, the send timestamp, the sender's
 * registration element taken from packet.getSender().getSystemName(), then two groups built from
 * the packet's documents. The document list is walked twice. The first pass writes the
 * non-attachment documents and the second writes the attachments. Each entry is written by
 * nextElement with an id and an optional file name.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

/**
 * Класс для генерации файла описания сведений.
 */
public class PFRDescriptionSAXDriver extends AbstractSAXDriver implements PFRTags {
	/**
	 * Source of both the sender name and the document list. It is read only when generateDocument
	 * runs, not in the constructor.
	 */
	private PFRPacketOut packet;

	public PFRDescriptionSAXDriver(PFRPacketOut packet) {
		this.packet = packet;
	}

	/**
	 * The shared attrs stays empty, so none of the elements written here carry attributes.
	 */
	protected void generateDocument() throws SAXException {
		Attributes attrs = new AttributesImpl();

		// описание сведений
		getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439", attrs);

		// дата время отправки
		getContentHandler().startElement("", "", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", attrs);
		// Timestamp of the moment of generation, formatted by PensUtil.ATTR_DATE_TIME_XML.
		Date date = new Date();
		String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
		getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
		getContentHandler().endElement("", "", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");

		// регистрационный номер организации
		getContentHandler().startElement("", "", "\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439\u041d\u043e\u043c\u0435\u0440\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438", attrs);
		// Precondition: both getSender() and its getSystemName() must be non-null, as they are
		// used without a check.
		getContentHandler().characters(packet.getSender().getSystemName().toCharArray(), 0, packet.getSender().getSystemName().toCharArray().length);
		getContentHandler().endElement("", "", "\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439\u041d\u043e\u043c\u0435\u0440\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438");

		// описание пачек
		getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a", attrs);
		// Example: documents [A main, B attachment, C main] give A then C in the first group and B
		// in the second. List order is kept inside each group, and a group with no members is
		// still written as an empty element.
		List documents = packet.getDocuments();
		for (Object document1 : documents) {
			PFRDocumentOut document = (PFRDocumentOut) document1;
			if (document.isAttachment()) continue;
			nextElement("\u043f\u0430\u0447\u043a\u0430", document.getId(), document.getOriginalFileName());
		}
		getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a");

		// описание приложений
		getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", attrs);
		for (Object document1 : documents) {
			PFRDocumentOut document = (PFRDocumentOut) document1;
			if (!document.isAttachment()) continue;
			nextElement("\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", document.getId(), document.getOriginalFileName());
		}
		getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439");

		getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439");
	}

	/**
	 * Writes one entry named by tag. It uses its own empty attribute set, so it needs nothing from
	 * the caller's state except the content handler.
	 */
	protected void nextElement(String tag, String id, String originalFileName) throws SAXException {
		Attributes attrs = new AttributesImpl();
		getContentHandler().startElement("", tag, tag, attrs);
		getContentHandler().startElement("", "", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", attrs);
		// The id is required: a null id fails on toCharArray, while an empty id gives an empty id
		// element.
		getContentHandler().characters(id.toCharArray(), 0, id.toCharArray().length);
		getContentHandler().endElement("", "", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");

		// When the file name is null or empty, its element is left out completely rather than
		// written empty.
		if ((originalFileName != null) && (originalFileName.length() != 0)) {
			getContentHandler().startElement("", "", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", attrs);
			getContentHandler().characters(originalFileName.toCharArray(), 0, originalFileName.toCharArray().length);
			getContentHandler().endElement("", "", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430");
		}
		getContentHandler().endElement("", tag, tag);
	}
}
