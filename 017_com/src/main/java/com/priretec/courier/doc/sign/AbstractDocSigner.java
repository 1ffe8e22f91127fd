/*
 * Template for signing a document: processSign reads the document's sign content, has the subclass
 * build a signature of type T, stores it, then writes it back into the content. Subclasses supply
 * the three steps and may set docSignWriter, while key and privateKey stay fixed from
 * construction.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.format.SignFormat;

import java.security.PrivateKey;
import java.util.Date;

public abstract class AbstractDocSigner<T> implements IDocSigner {

	protected final SignKey key;
	protected final PrivateKey privateKey;
	protected DocSignWriter docSignWriter;

	public AbstractDocSigner(SignKey key, PrivateKey privateKey) {
		this.key = key;
		this.privateKey = privateKey;
	}
	
	@Override
	public void processSign(Doc doc, SignFormat format, Date signDate) throws Exception {
		DocSignContent signsContent = doc.getContent().getSigns();
		T sign = getSignForDoc(doc,	signsContent, format);
		// updateContent runs only after saveSignToDB returns without throwing.
		saveSignToDB(doc, signDate, sign);
		updateContent(signsContent, sign);
	}

	protected abstract T getSignForDoc(Doc doc, DocSignContent signsContent, SignFormat format) throws Exception;

	protected abstract void saveSignToDB(Doc doc, Date signDate, T sign) throws Exception;

	protected abstract void updateContent(DocSignContent signsContent, T sign);

}
