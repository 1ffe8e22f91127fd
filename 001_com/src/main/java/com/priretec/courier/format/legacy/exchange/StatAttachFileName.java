/*
 * Chooses an attachment's file name by finding the document's property entry and handing the work
 * to the IStatFileFormat class named there.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.model.IDocFileName;

import java.io.File;

public class StatAttachFileName implements IDocFileName {
    public StatAttachFileName() {
    }

    public File createFileName(File file, Doc doc) throws Exception {
        StatDocumentProperty prop;
        // First tries the lookup by the EXCHANGE_TYPE field value plus the document type. Any
        // exception, such as one from a missing field, falls back to a lookup by document type
        // alone.
        try {
            prop = StatDocumentProperty.getInstanceByJEDocTypeAndExchangeType(doc.getField("EXCHANGE_TYPE").getValue(), doc.getType().getSystemName());
        } catch (Exception ex) {
            prop = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
        }
        // A null result from either lookup becomes EStatDocumentPropertyUnknown.
        if(prop == null)
            throw new EStatDocumentPropertyUnknown(doc.getType().getSystemName());
        IStatFileFormat format = (IStatFileFormat)Class.forName(prop.getClassName()).newInstance();
        return format.createFileName(file, doc, prop);
    }
}
