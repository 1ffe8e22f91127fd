/*
 * Plugin procedure that fills the named field of a document's content.
 */
package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.IPluginProc;

public interface IFillProc extends IPluginProc {
	public void fillDoc(DocContent content, String fieldName) throws Exception;
}
