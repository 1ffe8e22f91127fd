/*
 * Sets a document and each linked document of type TEXTDESC or TEXTTRANSPORTINFO to doc state
 * 3001, then moves the document to the Archive folder and returns the result of that move.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;

import java.util.Iterator;

import ru.priretec.pens.PensUtil;

public class AcceptMail extends DocProcess {

	@Override
	public boolean execute(Doc doc) throws Exception {

		doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(3001));
		
		for (Iterator<Link> links = doc.getContent().getLinkList().iterator(); links
				.hasNext();) {
			Link docLink = links.next();
			Doc linkDoc = docLink.getLinkDoc();
			// Links with no document, and linked documents of any other type, keep their state.
			if (linkDoc != null
					&& (linkDoc.getType().getSystemName().equals(
							"TEXTDESC") || linkDoc.getType()
							.getSystemName()
							.equals("TEXTTRANSPORTINFO"))) {
				linkDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(3001));
			}
		}
		
		return PensUtil.move2Folder(doc, "Archive");
	}

}
