/*
 * Report clarification format that uses the main format's property lookup in place of the ticket
 * format's link-based choice.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;

public class StatFileFormatReportSpecify extends StatFileFormatTicketDoc {

	@Override
	public StatDocumentProperty getStatDocumentProperty(Doc doc, String orgTo) throws Exception {
		return new StatFileFormatMain().getStatDocumentProperty(doc, orgTo);
	}

}
