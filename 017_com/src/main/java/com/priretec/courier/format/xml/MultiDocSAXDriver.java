package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * Производит сериализацию произвольного списка
 * документов в специально форматированный XML.
 */
public class MultiDocSAXDriver extends DocSAXDriver {

	/**
	 * Raw iterator: each element is cast to Doc, so any other type fails partway through the
	 * output. It is consumed once, so a driver serializes only once.
	 */
	protected Iterator docIterator;

	/**
	 * Создает новую сериализацию указанного списка.
	 *
	 * @param correspondent организация-контрагент, для которой
	 *	производится сериализация или <code>null</code> для сериализации общего вида;
	 * @param docIterator итератор по списку сериализуемых объектов.
	 */
	public MultiDocSAXDriver(Org correspondent, Iterator docIterator) {
		// Default pattern for the created attribute, for example 2000/01/31 14:05:09.
		this(correspondent, docIterator, "yyyy/MM/dd HH:mm:ss");
	}

	/**
	 * Создает новую сериализацию указанного списка.
	 *
	 * @param correspondent организация-контрагент, для которой
	 *	производится сериализация или <code>null</code> для сериализации общего вида;
	 * @param docIterator итератор по списку сериализуемых объектов;
	 * @param dateFormat формат даты/времени для сериализации.
	 */
	public MultiDocSAXDriver(Org correspondent, Iterator docIterator, String dateFormat) {
		super(correspondent, dateFormat);
		this.docIterator=docIterator;
	}
	
	/**
	 * Генерирует XML для списка документов.
	 */
	protected void generateDocument() throws SAXException {
		getContentHandler().startElement("", TAG_DOC_LIST, TAG_DOC_LIST, EMPTY_ATTRIBUTES);
		// An empty iterator still produces an empty doclist element.
		while(docIterator.hasNext()) {
			generateDocElement((Doc) docIterator.next());
		}
		getContentHandler().endElement("", TAG_DOC_LIST, TAG_DOC_LIST);
	}
}
