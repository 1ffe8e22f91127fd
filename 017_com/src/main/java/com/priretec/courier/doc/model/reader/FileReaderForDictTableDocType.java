/*
 * Supplies the form directory for dictionary-table forms: it reads the DictFormDir property once,
 * defaulting to DictForm, and caches it in formDir, so later property changes are not seen.
 */
package com.priretec.courier.doc.model.reader;

import com.priretec.util.ConfigProp;

import java.io.File;

class FileReaderForDictTableDocType extends FileReader
{
    private File formDir;

    protected File getFormDir()
    {
        if (formDir == null)
        {
            String path = ConfigProp.getDefaultConfig().getProperty(
                "DictFormDir", "DictForm");
            formDir = new File(path);
        }
        return formDir;
    }
}
