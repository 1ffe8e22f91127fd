/*
 * Finds one taxpayer INN in the file and requires it to be in the dictionary list, using the same
 * ISUP skip as CheckINN. The ИННЮЛ parameter is read first. For names containing NO_AKCIZ, in any
 * case, it is replaced by the ИННЮЛ attribute of the first НПЮЛ element, read with StAX. If the
 * value is still empty, ИННФЛ is used. A missing or unlisted value fails.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.util.MNSUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;

public class CheckINNFromXML extends CheckINN {

    private static final String ATTR_INNFL = "ИННФЛ", ATTR_INNUL = "ИННЮЛ",
    		ELEM_NPJUL = "НПЮЛ";

	@Override
	public String check() throws Exception {

		if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName()))
			return null;
		else {
			String inn;
			inn = MNSUtils.getParameter(file, ATTR_INNUL, coding);
			String msg;
			// The if has no braces, so it governs only the try statement; XML parse and
			// missing-file errors become messages.
			if(file.getName().toUpperCase().indexOf("NO_AKCIZ") > -1)
				try {
					// A null result here replaces the earlier value, which then leads to the ИННФЛ
					// fallback.
					inn = getInnFromXMLByStax();
				} catch (XMLStreamException xmle) {
					msg = "Ошибка разбора файла " + file.getName();
					Log.error(msg, xmle);
					return msg;
				} catch (FileNotFoundException fnfe) {
					msg = "Ошибка разбора файла. Файл не найден: " + file.getName();
					Log.error(msg, fnfe);
					return msg;
				}
			if(inn == null || inn.isEmpty()) {
				inn = MNSUtils.getParameter(file, ATTR_INNFL, coding);
			}
			// A null or empty INN fails without loading the dictionary, and the message shows
			// "(null)" for a null value.
			if(!(inn == null || inn.isEmpty()) && getDictValue().contains(inn))
				return null;
			else
 				return "Неверно задан ИНН налогоплательщика" +
							" (" + inn + ") в файле " + file.getName();
		}
	}

	/**
	 * Scanning stops at the first НПЮЛ start element, even if it has no ИННЮЛ attribute. Element
	 * and attribute names are matched by local part, ignoring case and namespace prefix. The value
	 * is trimmed.
	 */
	public String getInnFromXMLByStax() throws XMLStreamException, FileNotFoundException {
		String result = null;

		XMLInputFactory f = XMLInputFactory.newInstance();
		// внешние сущности не подгружаются
		f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// The stream is opened before the try, and the finally below closes it even if creating
		// the readers fails.
		FileInputStream in = new FileInputStream(file);
		XMLStreamReader xmlStreamReader = null;
		XMLEventReader r = null;
		try {
			xmlStreamReader = f.createXMLStreamReader(in);
			r = f.createXMLEventReader(xmlStreamReader);
			while (r.hasNext()) {
				XMLEvent event = r.nextEvent();
				if (event.isStartElement()) {
					StartElement start = event.asStartElement();
					if (ELEM_NPJUL.equalsIgnoreCase(start.getName().getLocalPart())) {
						for (Iterator i = start.getAttributes();i.hasNext(); ) {
							Attribute attr = (Attribute) i.next();
							if (ATTR_INNUL.equalsIgnoreCase(attr.getName().getLocalPart())) {
								result = attr.getValue().trim();
								break;
							}
						}
						break;
					}
				}
			}
		} finally {
			// The nested finally closes the file even when closing a reader throws, and an
			// IOException from that close is discarded.
			try {
				if (r != null) r.close();
				if (xmlStreamReader != null) xmlStreamReader.close();
			} finally {
				try {
					in.close();
				} catch (IOException ioe) {
					// ignore
				}
			}
		}
		return result;
	}
}
