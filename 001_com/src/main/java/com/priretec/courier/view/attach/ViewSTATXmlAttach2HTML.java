/*
 * Shows a STAT XML attachment through an XSL stylesheet from STAT\XSL in the working directory.
 * The stylesheet is chosen by the document type name held in description. For two types, StAX
 * first rewrites the XML into a temp copy with extra attributes taken from matching documents or
 * the current organisation. If viewing throws, the error is logged and the file is launched
 * externally: ATTR_RUN for .html names and CSTART_RUN otherwise.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.CFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;

public class ViewSTATXmlAttach2HTML extends ViewXMLAttachToHTML{


	public void execute() throws Exception {
		File attachFile =  prepareXML(new File(parameter));
		File pathXSLTransform  = new File(System.getProperty("user.dir")+"\\STAT"+"\\XSL");
		// An unknown type yields an empty-path File and not a stylesheet.
		File transformFile = switchFile(description, pathXSLTransform);
		try {
			viewInForm(pathXSLTransform, attachFile, transformFile); 
		} catch (Exception ex1) {		
			Log.error("Ошибка просмотра файла вложения",ex1);
			// attachFile here may be the rewritten temp copy, not the original.
			if(attachFile.getName().toLowerCase().endsWith(".html")){
				execFile(ATTR_RUN, attachFile);
			}else{
				execFile(CSTART_RUN, attachFile);		
			}
		}	
	}

	private File switchFile(String docTypeName, File path) {
		
		 // Matching ignores case and returns on the first equal name.
		 if (docTypeName.equalsIgnoreCase("описаниеПакета")) return new File(path, "packageDescription.xsl");
		 if (docTypeName.equalsIgnoreCase("описаниеОшибки")) return new File(path, "errorDoc.xsl");
		 if (docTypeName.equalsIgnoreCase("извещениеОПолучении")) return new File(path, "ansver.xsl");
		 if (docTypeName.equalsIgnoreCase("подтверждениеОператора")) return new File(path, "confirmation.xsl");
		 if (docTypeName.equalsIgnoreCase("описаниеОтчета")) return new File(path, "opisreport.xsl");
		 if (docTypeName.equalsIgnoreCase("описаниеПисьма")) return new File(path, "opispismo.xsl");
		 if (docTypeName.equalsIgnoreCase("уведомлениеОбОтказе")) return new File(path, "protocolError.xsl");
		 if (docTypeName.equalsIgnoreCase("уведомлениеОПриеме")) return new File(path, "protocolOk.xsl");
		// Unmatched names give an empty path instead of null.
		return (new File(""));
	}
	
	/**
	 * Only two document types are rewritten. An IOException leaves the original file in use. A
	 * stream error inside a transform also leaves the original file in use.
	 */
	private File prepareXML(File xml){
		try {
			if (description.equalsIgnoreCase("подтверждениеОператора"))  return transformConfirmation(xml);
			if (description.equalsIgnoreCase("описаниеОтчета"))		return  transformReportDescription(xml);
		} catch (IOException e) {
			Log.error("Не удалось трансформировать XML "+e.toString());
		}

		return  xml;
	}
	private File transformConfirmation(File confirmationXmlFile) throws IOException{
		InputStream input = new FileInputStream(confirmationXmlFile);
		// The copy is only deleted at JVM exit, so it outlives the viewer.
		File temp = CFile.createTempFile("tmp",confirmationXmlFile.getName());
		temp.deleteOnExit();
		OutputStream output = new FileOutputStream(temp);
		try { 
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// External entities are switched off, so entity references are not fetched from
			// outside the file.
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLEventReader r  = inputFactory.createXMLEventReader(input);
			XMLEventWriter w = XMLOutputFactory.newInstance().createXMLEventWriter(output);
			while (r.hasNext()){
				XMLEvent event = r.nextEvent();
				// The start element is written first; attributes added afterwards are attached to
				// it until a non-attribute event follows, so this order matters.
				w.add(event);
				// QName.toString gives {uri}local for namespaced elements, so only a документ
				// element without a namespace matches.
				if (event.isStartElement()&& event.asStartElement().getName().toString().equals("документ")){
					// A документ without идентификаторДокумента makes getValue throw
					// NullPointerException, which neither this method nor prepareXML catches.
					final List<Doc> docs = StatUtils.getDocsByDocID(event.asStartElement().getAttributeByName(new QName("идентификаторДокумента")).getValue());
					for (final Doc doc : docs){
						QName qName = new QName("типДокумента");
						// One типДокумента attribute is written for each document found by the
						// identifier.
						XMLEvent attr = XMLEventFactory.newInstance().createAttribute(qName, doc.getType().getName());
						w.add(attr);
						for(final Iterator iterator = doc.getContent().getAttaches().iterator(); iterator.hasNext();){
							final DocAttach docAttach = (DocAttach) iterator.next();
							// Only the first attachment whose base system name is Stat (any case)
							// adds a файл attribute; break stops the scan.
							if (docAttach.getAttachType().getBaseSystemName().equalsIgnoreCase("Stat")){
								qName = new QName("файл");
								attr = XMLEventFactory.newInstance().createAttribute(qName, docAttach.getData().getTextParam(AttachParams.FileName));
								w.add(attr);
								break;
							}
						}
					}
				}
			}
			w.flush();
			w.close();
		} catch (XMLStreamException e) {
			Log.error(e.toString());
			// The original file is returned; the partly written copy stays until exit.
			return confirmationXmlFile;
		} finally {
			output.close();
			input.close();
		}		
		return temp;		
	}
	
	private File transformReportDescription(File confirmationXmlFile) throws IOException{
		InputStream input = new FileInputStream(confirmationXmlFile);
		File temp = CFile.createTempFile("tmp",confirmationXmlFile.getName());
		temp.deleteOnExit();
		OutputStream output = new FileOutputStream(temp);
		try { 
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLEventReader r  = inputFactory.createXMLEventReader(input);
			XMLEventWriter w = XMLOutputFactory.newInstance().createXMLEventWriter(output);
			while (r.hasNext()){
				XMLEvent event = r.nextEvent();
				w.add(event);
				// Each описаниеОтчета element receives the current organisation's system name and
				// name as respondent attributes.
				if (event.isStartElement()&& event.asStartElement().getName().toString().equals("описаниеОтчета")){
					// The current organisation comes from the session at rewrite time, not from
					// the document itself.
					final Org org = Session.getSession().getCurrentOrg();

					QName qName = new QName("идентификаторРеспондента");
					XMLEvent attr = XMLEventFactory.newInstance().createAttribute(qName,org.getSystemName());
					w.add(attr);
					
					qName = new QName("названиеРеспондента");
					attr = XMLEventFactory.newInstance().createAttribute(qName,org.getName());
					w.add(attr);
					
				}
			}
			w.flush();
			w.close();
		} catch (XMLStreamException e) {
			Log.error(e.toString());
			return confirmationXmlFile;
		} finally {
			output.close();
			input.close();
		}
		return temp;		
	}	
}
