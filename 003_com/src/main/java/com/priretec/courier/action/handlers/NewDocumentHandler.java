/*
 * Creates a new document for the handler's type. It first asks FactorySearch for a type-specific
 * search object that can find or create the document, and otherwise falls back to the parent's
 * creation. The result is then opened in an edit frame.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.search.FactorySearch;
import com.priretec.courier.action.handlers.search.ISearch;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.tools.Util;
import com.priretec.ui.action.IActionAccess;

public class NewDocumentHandler extends NewDocHandler
{

	public NewDocumentHandler(IActionAccess access)
	{
		super(access);
	}

	public NewDocumentHandler(IActionAccess access, Object data)
	{
		super(access, data);
	}

	@Override
	protected Doc createDocument() throws Exception
	{
		Doc doc = null;
		// если для этого типа документа обработчика поиска нет,
		// действие такое же как в предке, иначе пользуемся объектом поиска
		ISearch search = new FactorySearch().createSearch(getType());
		if(search == null)
			doc = super.createDocument();
		else
		{
			search.setActionAccess(acc);
			search.setDocType(getType());
			// A false result leaves doc null, which showDocument then ignores.
			if(search.findOrCreate()) doc = search.getDocument();
		}
		return doc;
	}

	protected void showDocument(Doc doc) throws Exception
	{
		if(doc == null) return;
		Util.showEditDocFrame(acc, doc, false);
	}
}
