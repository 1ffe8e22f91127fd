/*
 * Supplies the form directory for table forms: it reads the TableFormDir property once, defaulting
 * to subform, and caches it in formDir on the first lookup.
 */
package com.priretec.courier.doc.model.reader;

import com.priretec.util.ConfigProp;

import java.io.File;

class FileReaderForTableDocType extends FileReader
{

    private File formDir;

    protected File getFormDir()
    {
        if (formDir == null)
        {
            String path = ConfigProp.getDefaultConfig().getProperty(
                "TableFormDir", "subform");
            formDir = new File(path);
        }
        return formDir;
    }
}
