/*
 * Contract for one report exchange format: it reads an incoming source into a Doc, writes a Doc
 * for a correspondent, builds a reply document, names the output file, and sets and gets a
 * SignBlock.
 */
package com.priretec.courier.format.legacy.stat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.model.DocumentSource;

import java.io.File;
import java.io.OutputStream;

public interface ISTATFileFormatPriretecReport {
	
	Doc readDoc(DocumentSource source, Object[] prop) throws Exception;
	
	void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception;
	
	void createAnswerDoc(Doc doc, Object[] prop, String originalFileName, SignBlock legacySigns) throws Exception;
	
	File createFileName(File dir, Doc doc) throws Exception;
	
	void setSignBlocData(SignBlock legacySignsCopy);
	
	SignBlock getSignBlocData();

}
