/*
 * Accepts files whose text after the first dot equals the given extension, ignoring case, and
 * accepts every name that has no dot.
 */
package ru.priretec.bk.io;

import java.io.File;
import java.io.FileFilter;

public class FileFilterLog implements FileFilter
{

    private String ext;

    public FileFilterLog(String _ext)
    {
        ext = _ext;
    }

    @Override
    public boolean accept(File _fileName)
    {
        String fileName = _fileName.getName();
        int i = 0;
        boolean retValue = true;
        // The first dot is used, so "a.b.log" yields "b.log" and is rejected by a "log" filter.
        if ((i = fileName.indexOf(".")) >= 0)
        {
            if (!fileName.substring(i+1).equalsIgnoreCase(ext))
            {
                retValue = false;
            }
        }

        return retValue;
    }

}
