/*
 * Copies the attachments of a document in the source database into a document in the target
 * database. Each attachment's data is exported to a file while the source session is current, and
 * the copy is built while the target session is current. An export that yields no file is replaced
 * by an empty temporary file, and the target's attachments are saved once, after all copies have
 * been added.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.AttachHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;

import java.io.File;
import java.util.Iterator;

public class AttachHelperImpl extends HelperImpl implements AttachHelper {

    public AttachHelperImpl() {
        super(HelperType.ATTACH_HELPER);
    }

    /*((( AttachHelper Support )))*/
    /**
     * Скопировать в целевой документ  вложения исходного документа   <br>
     * current Session: Target
     * @param target  Doc - doc в текущей Session
     * @param source  Doc - doc в источнике
     */
    @Override
    public void copyAttaches(Doc target, Doc source) throws Exception {
        if (source.isContainsAttaches()) {
            Iterator<DocAttach> it = source.getContent().getAttaches().iterator();
            DocAttach docAttach = null;
            while (it.hasNext()) {
                docAttach = it.next();
                try {
                    // The data is exported in the source session, because the attachment belongs
                    // to the source database.
                    changeToSourceSession();
                    File file = docAttach.getData().exportToFile();
                    if (file == null) {
                        // When the export returns null, an empty temporary file is used so the
                        // copy still gets a data file.
                        file = File.createTempFile("empty", "file");
                    }
                    changeToTargetSession();
                    DocAttach docAttachCopy = docAttach.copy();
                    // The copy's data is bound to the target database before the exported file is
                    // attached to it.
                    docAttachCopy.getData().setDb(coreManager.getDBMS());
                    docAttachCopy.setDataFile(file);
                    docAttachCopy.setRemoveSource(true);

                    target.getContent().addAttach(docAttachCopy);
                } finally {
                    // The target session is restored even if the export or the copy throws,
                    // because callers expect the target session to stay current.
                    changeToTargetSession();
                }
            }
            // The whole collection is saved in one call after the loop. A source without
            // attachments saves nothing.
            target.getContent().getAttaches().save();
        }
    }
}
