/*
 * Names a document's output file by passing the directory and the document to
 * EgrulUtils.createZipName.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.model.IDocFileName;
import com.priretec.courier.util.EgrulUtils;

import java.io.File;

/**
 * Имя файла для сообщений ЕГРЮЛ
 */
public class EGRULFileName implements IDocFileName
{
    public File createFileName(File dir, Doc doc) throws Exception
    {
        return EgrulUtils.createZipName(dir, doc);
    }
}
