/*
 * Supplies a document's content bytes for signing in the legacy file layout by passing the
 * document and its SignBlock to one shared FileFormatLegacy, which also provides the first line.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.sign.IDocSignFormat;

public class SignFormatLegacy implements IDocSignFormat, ILegacyDocSignFormat {

	private FileFormatLegacy fileFormat = new FileFormatLegacy();
	
	public byte[] getDocContent(Doc doc) throws Exception {
		SignBlock signBlock = SignBlock.getSignBlock(doc);
		return fileFormat.getDocContent(doc, signBlock);
	}
	
	/**
	 * The firstLine overload lets the caller give the first line, e.g. one obtained earlier from
	 * getFirstLine.
	 */
	public byte[] getDocContent(
		Doc doc, String firstLine
	) throws Exception {
		SignBlock signBlock = SignBlock.getSignBlock(doc);
		return fileFormat.getDocContent(doc, signBlock, firstLine);
	}
	
	public String getFirstLine(Doc doc) throws Exception {
		return fileFormat.getFirstLine(doc);
	}
}
