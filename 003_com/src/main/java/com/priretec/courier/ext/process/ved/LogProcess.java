/*
 * Applies document states listed in an XML log carried as the first attachment. execute checks
 * that the attachment's base type is Results, exports it to a file, parses it and hands it to
 * processLog, deleting the file afterwards. processLog reads the State and ID of each "doc"
 * element, loads that document through the loader taken from the current document and sets its
 * state.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.process.DocProcess;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Устанавливает состояния документам по журналу из вложения.
 */
public class LogProcess extends DocProcess {
	/**
	 * Assigned in execute, so processLog relies on execute having run first.
	 */
	private EngineDoc.LoaderDoc loader;

	public LogProcess() {
	}

	@Override
	public boolean execute(Doc dc) throws Exception {
		EngineDoc engine = new EngineDoc(dc);
		loader = engine.getLoaderDoc();
		Iterator<?> attaches = dc.getContent().getAttaches().iterator();
		// Only the first attachment is examined; a document without attachments returns false.
		if(!attaches.hasNext()){
			return false;
		}
		DocAttach attach = (DocAttach) attaches.next();
		AttachData data = attach.getData();
		AttachTypes attachType = data.getType().getBaseType();
		boolean result = false;
		if(AttachTypes.Results.equals(attachType)){
			File f = data.exportToFile();
			if(f!=null && f.exists()){
				try {
					Document xdoc = DOMTools.createDocument(result, f);
					processLog(xdoc);
					result = true;
				} finally{
					f.delete();
				}
			}
		}
		return result;
	}

	public void processLog(Document xdoc) throws Exception{
		Element xroot = xdoc.getDocumentElement();
		NodeList xdoclist = xroot.getElementsByTagName("doc"); 
		for (int i = 0; i < xdoclist.getLength(); i++) {
			Element elem = (Element)xdoclist.item(i);
			// parseInt throws on a missing or non-numeric attribute, which stops the loop; states
			// already set for earlier elements remain set.
			int stateID = Integer.parseInt(elem.getAttribute("State"));
			DocState state = Session.getCoreManager().getStateManager().getDocStateByID(stateID);
			int docID = Integer.parseInt(elem.getAttribute("ID"));
			loader.load(docID, true);
			Doc doc = loader.getDoc();
			doc.setState(state);
		}
	}
}
