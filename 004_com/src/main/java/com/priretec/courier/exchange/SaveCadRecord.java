/*
 * Goes through a vector of documents and passes each NEWCLIENT one (type name compared ignoring
 * case) to exportDoc, which runs SaveAsAbonent on its content unless a subclass overrides it.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.action.docedit.proc.SaveAsAbonent;
import com.priretec.courier.doc.Doc;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * класс для дообработки докумета "Новый клиент"
 */
public class SaveCadRecord implements IExport
{


	public void init(Element xnode) throws Exception
	{

	}

	/**
	 * Обрабатывает документы "Новый клиент" из списка
	 */
	public String exportDocs(IProgressIndicator pi, Vector docList) throws Exception
	{
		pi.setSize(docList.size());
		pi.setProcessedInfo("Обработка документов");
		Doc doc;
		int i=0;
		int count=0;
		for (i=0; i < docList.size(); i++)
		{
			doc=(Doc) docList.get(i);
			if(doc.getType().getSystemName().equalsIgnoreCase("NEWCLIENT"))
			{
				exportDoc(doc);
				// Progress follows the list index, so skipped documents still advance it, while
				// count includes only NEWCLIENT documents.
				pi.setProgress(i);
				count++;
			}
		}
		return "Обработано "+count+" документов";
	}
	public void exportDoc(Doc doc) throws Exception
	{
		new SaveAsAbonent().invoke(null, doc.getContent(), "");
	}




}
