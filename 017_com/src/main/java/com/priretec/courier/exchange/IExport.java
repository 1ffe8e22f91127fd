/*
 * Contract for export plug-ins: init takes the XML config element, then single-document or batch
 * export follows.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.Vector;

import org.w3c.dom.Element;

public interface IExport {
	public void init(Element xnode) throws Exception;
	public void exportDoc(Doc doc) throws Exception; 
	public String exportDocs(IProgressIndicator pi, Vector docList) throws Exception; 
}
