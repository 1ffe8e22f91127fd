/*
 * Builds the bytes to be signed for a document by joining the data of its attachments in list
 * order, leaving out any attachment whose type has the base system name FSSNotSign. No first line
 * is used, so the variant that takes one ignores it.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.format.sign.IDocSignFormat;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

public class FSSSignFormat implements IDocSignFormat, ILegacyDocSignFormat {

	public byte[] getDocContent(Doc doc) throws Exception {
		doc.getContent().getAttaches();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DocAttach docAtt;
		try {
			Iterator iterator = doc.getContent().getAttaches().iterator();
			while(iterator.hasNext()){
				docAtt = (DocAttach)iterator.next();
				//не включаем в документ вложение FSSNotSign
				if (docAtt.getAttachType().getBaseSystemName().equals("FSSNotSign")) continue;
				docAtt.getData().readData(baos);
			}

			// An empty buffer means there were no attachments, all were skipped, or all had empty
			// data, and in each case signing nothing is refused.
			if (baos.size() == 0) {
				throw new Exception("Документ должен содержать вложение!");
			}

			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}

	public byte[] getDocContent(Doc doc, String firstLine) throws Exception {
		return getDocContent(doc);
	}

	public String getFirstLine(Doc doc) throws Exception {
		return "";
	}
}
