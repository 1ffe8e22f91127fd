/*
 * Callback that receives each document together with the external organisation it was exported to.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;

public interface IExportListener {
    public void fireDocExported(Doc doc, ExternalOrg org) throws Exception;
}
