/*
 * Copies an XML attachment event by event into a sibling file and inserts two attributes into
 * every start tag whose name matches a subclass-supplied name. The attribute values come from the
 * other two subclass hooks. All three hooks are called once, before the copy loop starts. The
 * modified copy, not the original, is then passed to the parent's XSL transform, and the copy is
 * marked for deletion when the JVM exits.
 */
package com.priretec.courier.view.attach;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;

public abstract class ViewAttachZaprosXMLAsHTML extends ViewXMLAttachToHTML {
	
	public abstract String getElementNameForSetValues() throws Exception;

	public abstract String getAttributeValueForSystemNameInsured() throws Exception;

	public abstract String getAttributeValueForKodUPFR() throws Exception;
	
	@Override
    public File transformXmlFile(File xmlFile, File xsl, File xslFolder) throws Exception {
		// The trailing ".xml" is stripped case-insensitively, then "transform_" and ".xml" are
		// added, so "Report.XML" becomes "transform_Report.xml" in the same directory.
		File fileXMLXSLValues = new File(xmlFile.getParent(), "transform_" //$NON-NLS-1$
		        + xmlFile.getName().replaceAll("[.][xX][mM][lL]$", "") + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		Log.debug("Begin transform file '" + xmlFile + " ' to file '" + fileXMLXSLValues + "'"); //$NON-NLS-1$
		XMLEventFactory xmlEventFactory=XMLEventFactory.newInstance();
		// Запрос
		FileInputStream fileXMLInputStream = new FileInputStream(xmlFile);
		FileOutputStream fileXMLOutputStream = null;
		XMLEventReader eventReader = null;
		XMLEventWriter eventWriter = null;
		try {
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			// external entities are not resolved
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			eventReader = xmlInputFactory.createXMLEventReader(fileXMLInputStream);
			fileXMLOutputStream = new FileOutputStream(fileXMLXSLValues);
			eventWriter = XMLOutputFactory.newInstance()
			        .createXMLEventWriter(fileXMLOutputStream);

			String searchElementName = getElementNameForSetValues();
			Log.debug("Search element name is '" + searchElementName + "'");

			String attributeValueForSystemNameInsured = getAttributeValueForSystemNameInsured();
			Log.debug("attributeValueForSystemNameInsured value is '" + attributeValueForSystemNameInsured + "'");

			String attributeValueForKodUPFR = getAttributeValueForKodUPFR();
			Log.debug("attributeValueForKodUPFR value is '" + attributeValueForKodUPFR + "'");

			while (eventReader.hasNext()) {
				XMLEvent eventGet = (XMLEvent) eventReader.next();
				// The event must be written before the attributes: StAX attaches an Attribute
				// event to the start element written just before it.
				eventWriter.add(eventGet);
				
				// QName.toString() gives "{uri}local" for namespaced elements, so the configured
				// name must use that form to match. Every matching element is changed, not only
				// the first.
				if (eventGet.isStartElement() && eventGet.asStartElement().getName().toString().equals(searchElementName)) {
					eventWriter.add(xmlEventFactory.createAttribute("системноеИмяСтрахователя", attributeValueForSystemNameInsured));
					eventWriter.add(xmlEventFactory.createAttribute("кодУПФР", attributeValueForKodUPFR));
				}
				
			}
		} finally {
			// Closing an XMLEventReader does not close the stream under it, so the input stream is
			// closed separately. The writer is flushed before its output stream is closed.
			if (eventReader != null) {
				eventReader.close();
			}
			fileXMLInputStream.close();
			if (eventWriter != null) {
				eventWriter.flush();
				eventWriter.close();
			}
			if (fileXMLOutputStream != null) {
				fileXMLOutputStream.close();
			}
		}
		fileXMLXSLValues.deleteOnExit();
		return super.transformXmlFile(fileXMLXSLValues, xsl, xslFolder);
    }
	
	

}
