/*
 * Names an outgoing document's attachment file. It finds the property row of an output attachment
 * that needs a signature, instantiates the format class named in that row, and lets that class
 * build the name.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.stat.ISTATFileFormatPriretecReport;
import com.priretec.courier.format.model.IDocFileName;

import java.io.File;

public class STATAttachFileName implements IDocFileName {

	public File createFileName(File dir, Doc doc) throws Exception {
		Object obj[] = STATDocProperty.getPropertyIsSignByDoc(doc,STATDocProperty.OUTPUT); 
		// An empty row means no attachment of the document needs an output signature, so there is
		// no format class to choose.
		if (obj.length == 0)
			throw new Exception("Ошибка получения имени файла аттача !!!");
		String className = (String)obj[STATDocProperty.FILEFORMAT_CLASSNAME];
		Class cls = Class.forName(className);
		ISTATFileFormatPriretecReport format = (ISTATFileFormatPriretecReport)cls.newInstance();
		return format.createFileName(dir, doc);
	}

}
