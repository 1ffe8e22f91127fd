/*
 * DSV variant of the 190R format whose overrides are empty, so it adds no linked documents to
 * packets, changes no states and creates no links.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;

public class PFRFileFormatDSV190R extends PFRFileFormatMain190R {

    @Override
	protected void addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
	}

	public void setMainDocState(Doc doc, PFRDocumentProperty mainDocProperty) throws Exception {
	}

	public void linkDocs(Doc mainDoc, PFRDocumentProperty docProp) throws Exception {
	}
}
