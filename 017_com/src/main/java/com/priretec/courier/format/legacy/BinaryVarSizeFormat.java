/*
 * Carries a document as a single raw binary attach in both directions. readDoc copies the whole
 * source stream into a temporary file, attaches it as a BinaryFile attach that keeps the original
 * file name, and marks the source consumed. writeDoc copies that single attach's data back out
 * byte for byte.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.util.StreamPump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Бинарный формат данных.
 * Данный формат используется для приема и передачи документов, состоящих
 * из единственного вложения.<br>
 * Содержимое вложения документа копируется в исходном виде без изменений.
 */
public class BinaryVarSizeFormat implements IVarSizeFormat {
    public void readDoc (DocumentSource source, Doc doc) throws Exception {
        File file = File.createTempFile ("att", "");
        OutputStream os = new FileOutputStream (file);
        try {
            StreamPump.pumpStreams (source.getStream (), os);
        }
        finally {
            // The file is closed even when pumping fails; in that case the exception propagates
            // and no attach is added.
            os.close ();
        }
        DocAttach docAttach = DocAttach.createDocAttach ("BinaryFile");
        docAttach.setParamFromText ("FileName", source.getOriginalFileName ());
        docAttach.setDataFile (file);
        docAttach.setRemoveSource (true);

        doc.getContent ().addAttach (docAttach);
        source.setConsumed ();
    }

    public void writeDoc (OutputStream os, Doc doc) throws Exception {
        DocAttachContent attaches = doc.getContent ().getAttaches ();
        // A document with no attaches writes nothing and returns normally, while more than one
        // attach is rejected because this format carries exactly one.
        if (attaches.size () == 0) {
            return;
        }
        if (attaches.size () > 1) {
            throw new Exception ("Данный формат не поддерживает более одного вложения");
        }
        DocAttach attach = attaches.getAttach (0);
        InputStream is = attach.getDataStream (doc.getDBID ());
        if (is == null) {
            throw new Exception ("Ошибка чтения содержимого вложения");
        }
        try {
            StreamPump.pumpStreams (is, os);
        }
        finally {
            // The output is flushed before the input is closed so the caller's stream holds every
            // pumped byte; the output itself stays open for the caller.
            try {
                os.flush ();
            }
            finally {
                is.close ();
            }
        }
    }
}
