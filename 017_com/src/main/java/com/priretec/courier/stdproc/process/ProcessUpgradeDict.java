/*
 * Replays XML dictionary updates from each attachment of a document in turn, with one reader
 * shared by all of them. Each attachment is first parsed with QRefSAXRestoreHandler. If that
 * handler reports an unknown dictionary with QRefNullException, the same attachment is parsed
 * again with a SAXRestoreHandler set up for tableQRef. Any other error ends processing of the
 * remaining attachments.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.common.AbstractSAXRestoreHandler;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.dictionary.upgrade.SAXRestoreHandler;
import com.priretec.util.xml.SAXTools;

import java.io.InputStream;
import java.util.Iterator;

import org.xml.sax.XMLReader;

/**
 обработка обновления словарей
 */
public class ProcessUpgradeDict
	extends ProcessOrderedDocs
{
	public ProcessUpgradeDict()
	{
		this("Обработка обновления справочников");
	}

	public ProcessUpgradeDict(String desc)
	{
		super(desc);
	}

	public void processDoc(Doc doc) throws Exception
	{
		DocContent content = doc.getContent();
		DocAttachContent attaches = content.getAttaches();
		XMLReader reader = SAXTools.createReader(false, "xml");
		for(Iterator it = attaches.iterator(); it.hasNext();)
		{
			DocAttach docAttach=(DocAttach)it.next();
			processAttach(reader, docAttach);
		}
	}

	protected void processAttach(XMLReader reader, DocAttach docAttach)
		throws Exception
	{
		try
		{
			doFile(reader, new QRefSAXRestoreHandler(), docAttach);
		}
		catch(QRefNullException ignore)
		{
			SAXRestoreHandler handler = new SAXRestoreHandler("tableQRef");
			doFile(reader, handler, docAttach);
		}
	}

	private static void doFile(XMLReader reader, AbstractSAXRestoreHandler handler, DocAttach docAttach) throws Exception
	{
		// Each call opens its own stream and closes it in finally, so the fallback parse reads the
		// attachment from the beginning.
		InputStream is = docAttach.getDataStream(-1);
		try
		{
			reader.setContentHandler(handler);
			reader.setErrorHandler(handler);
			SAXTools.parse(reader, is);
		}
		finally
		{
			is.close();
		}
	}
}
