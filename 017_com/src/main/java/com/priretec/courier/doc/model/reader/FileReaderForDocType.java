/*
 * Supplies the form directory for document forms: it reads the FormDir property once, defaulting
 * to FORM, and caches it in formDir on the first lookup.
 */
package com.priretec.courier.doc.model.reader;

import com.priretec.util.ConfigProp;

import java.io.File;

class FileReaderForDocType extends FileReader
{
    private File formDir;

    protected File getFormDir()
    {
        if (formDir == null)
        {
            String path = ConfigProp.getDefaultConfig().getProperty(
                "FormDir", "FORM");
            formDir = new File(path);
        }
        return formDir;
    }
}
