/*
 * A document-type form view that, once a document is set, fills its fields and then its tables
 * from that document's content.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;

public class DocViewForm	extends DocRootView 
								implements IDocView
{
	protected DocViewForm(DocType docType)
	{
		super(docType);
	}
	
	@Override
	public void setDocViewed(Doc doc)
	{
		super.setDocViewed(doc);
		// For a null document the previous field values stay.
		if (doc != null)
			setDocContent(doc.getContent());
	}
	
	@Override
	public void setDocContent(DocContent content)
	{
		fillFields(content.getFields());
		fillTables(content);
	}
}
