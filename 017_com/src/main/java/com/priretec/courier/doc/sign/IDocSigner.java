/*
 * Single-method contract for signing a document in a given format with a given signing date.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.SignFormat;

import java.util.Date;

public interface IDocSigner {

	void processSign(Doc doc, SignFormat format, Date signDate) throws Exception;

}
