/*
 * Names an outgoing file after the first attachment's FileName parameter. Every case-insensitive
 * "xml" is replaced with "ef4", then a dot and a fresh UUID are added, so "r.xml" becomes
 * "r.ef4.<uuid>".
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.model.IDocFileName;
import com.priretec.courier.util.FSSUtils;

import java.io.File;

public class FSSAttachFileName implements IDocFileName {

	public File createFileName(File dir, Doc doc) throws Exception {
		Object paramValue = doc.getContent().getAttaches().getAttach(0).getData().getParam(AttachParams.FileName);
		String valueString = (String)paramValue;
		return new File(dir, valueString.replaceAll("(x|X)(m|M)(l|L)", "ef4") + "." + FSSUtils.getUUID());
	}
	
}
