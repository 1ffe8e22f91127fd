/*
 * Rewrites an XML file in place, setting orgName on each GroupingSet element to the value of the
 * document field named by the inherited orgname, and saves it in Windows-1251.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.doc.DocContent;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArchgroupingSetupXML extends TransportSetupXML {

		public void DomXml(final File _file, DocContent dc) throws Exception {

			Document document = DOMTools.createDocument(false, _file);
			OutputStream outputStream = null;
			NodeList entries = document.getElementsByTagName("GroupingSet");
			Element el;
			Node n;
			// With no GroupingSet elements, the method returns without rewriting the file.
			if (entries.getLength() == 0) return;
			for (int i = 0; i < entries.getLength(); i++) {
				n = entries.item(i);
				el = (Element) n;
				el.setAttribute("orgName",dc.getField(orgname).getValue());
			}

			// The finally block closes the stream even when save throws.
			try {
				outputStream = new FileOutputStream(_file);
				DOMTools.save(document, outputStream, "Windows-1251");
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}

	}
