/*
 * Restores dictionary data from document attachments. Each attachment whose type system name
 * begins with BinaryFile and whose data file exists is parsed by a new reader with a default
 * SAXRestoreHandler, and other attachments are skipped. A parse or database error ends the loop
 * and propagates out of processDoc.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.dictionary.upgrade.SAXRestoreHandler;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
   Обработка связанных справочников:
   восстанавливает данные справочников из XML-файлов вложений типа BinaryFile.
*/
public class ProcessUpgradeRelDict
	extends AbstractProcessProc
{
	private final static String ATTACH_TYPE = "BinaryFile";

	public ProcessUpgradeRelDict()
	{
		super("Обработка обновления связанных справочников");
	}

	public void processDoc(Doc doc) throws Exception
	{
		List list = doc.getContent().getAttachList();
		for(Iterator it = list.iterator(); it.hasNext();)
		{
			DocAttach attach = (DocAttach)it.next();
			String attachType = attach.getAttachType().getSystemName();
			if(attachType.startsWith(ATTACH_TYPE))
			{
				File file = attach.getDataFile();
				// A missing data file is skipped silently instead of failing the document.
				if(file.exists())
					restoreData(new FileInputStream(file));
			}
		}
	}

	private void restoreData(InputStream is) throws Exception
	{
		if(is != null)
			try
			{
				XMLReader reader = SAXTools.createReader();
				SAXRestoreHandler handler = new SAXRestoreHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(is));
			}
			finally
			{
				// The stream is closed whether parsing succeeds or throws.
				is.close();
			}
	}
}
