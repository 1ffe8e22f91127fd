/*
 * Names an outgoing document's file by looking up the PFRDocProperty row for its document type and
 * passing the work to the handler class that row names.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.model.IDocFileName;

import java.io.File;

public class PFRAttachFileName190R implements IDocFileName {

    public File createFileName(File outDir, Doc inDoc) throws Exception {

        PFRDocumentProperty docProperty = PFRDocumentProperty
                .getInstanceByJEDocType(inDoc.getType().getSystemName());
        // A type with no row fails here with EPFRDocumentPropertyUnknown instead of a null
        // dereference below.
        if (docProperty == null)
            throw new EPFRDocumentPropertyUnknown(inDoc.getType()
                    .getSystemName());

        IPFRFileFormat190R format = (IPFRFileFormat190R) Class.forName(
                docProperty.getClassName()).newInstance();
        return format.createFileName(outDir, inDoc, docProperty);
    }
}
