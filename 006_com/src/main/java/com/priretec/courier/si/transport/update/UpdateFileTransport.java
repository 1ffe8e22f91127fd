/*
 * Fetches update archives from a directory on the file system rather than over a network.
 * getUpdateFilesInfo lists the .zip files in a source directory and marks each one for deletion.
 * download copies one named file into the target directory, reporting progress through
 * pumpStreams, and deletes the source afterwards when asked.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.util.ExtensionFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import ru.priretec.courier.util.update.jxb.UpdateInfo;

public class UpdateFileTransport extends AbstractUpdateTransport<FileAccessContext>
{

    /**
     * No session exists to open or close for a local directory.
     */
    public void connect(String password)throws Exception
    {
    }

    public void disconnect()throws Exception
    {
    }

    public String getSourceDir()
    {
        return context.getExchangePoint().getPath();
    }

    @Override
    public FileAccessContext getDefaultContext()
    {
    	FileAccessContext context = new FileAccessContext();
        context.setDefaults();
        return context;
    }

    public void download(String sourceDir, String fname, File targetDir, boolean deleteFile)throws Exception
    {
        File sourceFile = new File(sourceDir, fname);
        File destFile = new File(targetDir, fname);
        
        // The input opens before the output, so if the destination cannot be created the outer
        // finally still closes the input.
        FileInputStream is = new FileInputStream(sourceFile);
        setProgressSize((int)sourceFile.length());
        
        try
        {
            FileOutputStream os = new FileOutputStream(destFile);
            try
            {
                pumpStreams(is, os, fname, getProgressIndicator());
            }
            finally
            {
                os.close();
            }
        }
        finally
        {
            is.close();
        }
        // Reached only after a complete copy, because an exception above skips it and leaves the
        // source in place.
        if (deleteFile)
        {
            sourceFile.delete();
        }
    }

    @Override
    public void getUpdateFilesInfo(String sourceDir, List<UpdateInfo> listUpdateInfo) throws Exception
    {
        File dir=new File(sourceDir);
        // A missing path or a plain file leaves the list unchanged instead of failing.
        if (!dir.exists() || !dir.isDirectory())
        {
            return;
        }
        
        File[] files = dir.listFiles((java.io.FileFilter) new ExtensionFileFilter(".zip"));
        for (File file : files)
        {
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setFile(file.getName());
            // Records this transport's configured exchange point, not the sourceDir argument, as
            // the source directory.
            updateInfo.setSourceDir(getSourceDir());
            updateInfo.setDeleteFile(true);
            listUpdateInfo.add(updateInfo);
        }
    }

}
