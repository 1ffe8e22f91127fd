/*
 * Looks up the link type named "Otkas" through the session's link manager and gets the linked
 * documents via EngineDoc. Each one is set to the state with ID 6 and saved. The result is true
 * only when at least one linked document was found.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.process.DocProcess;

import java.util.List;

/**
 * Переводит все документы, связанные по линку "Otkas", в состояние 6
 * и сохраняет их.
 */
public class OtkzProcess extends DocProcess {
	
	public OtkzProcess() {
	}

	@Override
	public boolean execute(Doc dc) throws Exception {
		EngineDoc engine = new EngineDoc(dc);
		List<Doc> docs = engine.getLinkDocs(Session.getCoreManager().getLinkManager().getLinkType("Otkas"));
		boolean result = false;
		for(Doc doc: docs){
			doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(6));
			DocumentFactory.getInstance().saveDocument(doc, false);
			result = true;
		}
		return result;
	}
}
