/*
 * A plugin procedure run with the editor's access, the document content and a field name.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.IPluginProc;

public interface IEditProc extends IPluginProc {
	
	void invoke(IEditActionAccess controller, DocContent content, String fieldName);
	
}
