/*
 * Signs a document in the legacy format. It first checks that the format object is a legacy sign
 * format, then reuses or creates the document's legacy sign block. It computes a signature over
 * the formatted content and passes it the block's existing data, then saves the block and its
 * signature record in one database transaction. Last, it puts the block back into the sign
 * content.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.ILegacyDocSignFormat;
import com.priretec.crypto.jca.ext.SignatureBlock;
import com.priretec.util.DBMS;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Date;

public class LegacyDocSigner extends AbstractDocSigner<SignBlock> {

	public LegacyDocSigner(SignKey key, PrivateKey privateKey) {
		super(key, privateKey);
		docSignWriter = new DocSignWriter("SignBlock.addSign");
	}

	@Override
	protected SignBlock getSignForDoc(Doc doc, DocSignContent signsContent, SignFormat format) throws Exception {
		Object signFormat = format.getDocSignFormat();
		if (!(signFormat instanceof ILegacyDocSignFormat)) {
			throw new IllegalArgumentException("Несовместимый формат подписи ["
					+ signFormat + "]!");
		}
		ILegacyDocSignFormat docSignFormat = (ILegacyDocSignFormat) signFormat;

		SignBlock sb = signsContent.getLegacySigns();
		// A document with no legacy signs gets a new block bound to this key's algorithm and
		// format.
		if (sb == null) {
			sb = new SignBlock(key.getSignAlgorithm(), format);
		}

		String firstLine = sb.getFirstLine();

		// The first line is set only once per block, so each later signature hashes content built
		// from that same line.
		if (firstLine == null) {
			firstLine = docSignFormat.getFirstLine(doc);
			sb.setFirstLine(firstLine);
		}

		SignatureBlock engine = key.getSignAlgorithm().getSignatureBlock();
		engine.initSign(privateKey, SecureRandom.getInstance("DefaultRandom"));

		byte[] content = docSignFormat.getDocContent(doc, firstLine);
		engine.update(content);

		// The block's current data goes into sign, and the returned bytes replace it.
		byte[] data = engine.sign(sb.getData());
		sb.setData(data);

		if (docSignWriter.isLogEnable()) {
			docSignWriter.logSignData(doc, format, content, sb);
		}
		return sb;
	}

	@Override
	protected void saveSignToDB(Doc doc, Date signDate, SignBlock sign) throws Exception {
		DBMS db = doc.getDBMS();
		db.openTransaction();
		try {
			sign.setDocDBID( doc.getDBID() );
			Session.getCoreManager().save( sign );
			SignInfo signInfo = new SignInfo(sign, key, true, "OK", signDate);
			Session.getCoreManager().getSignManager().saveSignatureForSignBlock( signInfo );
			// Commit is reached only if both saves succeed, and closeTransaction in finally runs
			// either way.
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	@Override
	protected void updateContent(DocSignContent signsContent, SignBlock sign) {
		signsContent.setLegacySigns( sign );
	}
	
}
