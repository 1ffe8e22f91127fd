/*
 * Plugin procedure that computes a value for a field from a document and its content.
 */
package com.priretec.courier.doc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.IPluginProc;

public interface IVFieldProc extends IPluginProc {
    public Object getFieldValue(Doc doc, DocContent content);
}
