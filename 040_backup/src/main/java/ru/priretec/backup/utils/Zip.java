/*
 * Packs a list of files into a ZIP archive, naming each entry relative to the source directory and
 * keeping the files' modification times. The archive is first written to a temporary file at best
 * compression, then moved to the destination by rename, or by a block copy when the rename fails.
 * Cancelling through the progress indicator skips the remaining files and the move, and the
 * finally block removes the temporary file.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.StreamPump;

import ru.priretec.clf.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {
    private static final Log LOGGER = Log.getLogger(Zip.class.getName());

    private List fileList;
    private File destFile;

    private String src;
    private static final int BUFFER_LENGTH = 4096;
    public Zip(File sourceDir, File dest, List fileList) {
        // Absolute source path, passed to CFile.getFileNameWithoutParent to name the entries.
        src = sourceDir.getAbsolutePath();
        destFile = dest;
        this.fileList = fileList;
    }
    public int execute(IProgressIndicator ip) throws Exception {
        ip.setSize(fileList.size());
        int count = 0;
        // The destination name serves only as the temp file prefix, which createTempFile requires
        // to be at least three characters long.
        File archFile = File.createTempFile(destFile.getName(), null);
        archFile.deleteOnExit();
        try{
            checkExistAndCreateDir(destFile.getParentFile());

            ZipOutputStream zipo = new ZipOutputStream(new FileOutputStream(archFile));
            try{
                zipo.setMethod(ZipOutputStream.DEFLATED);
                zipo.setLevel(Deflater.BEST_COMPRESSION);
                int j=1;
                for (Iterator it = fileList.iterator(); it.hasNext();){
                    File file = (File)it.next();
                    // A cancelled run keeps iterating but adds nothing more; count still reports
                    // the files already written.
                    if (!ip.isCancelled()) {
                        ip.setProgress(j++);
                        ip.setProcessedInfo("Архивирование '" + getPathForInfo(file.getPath()) + '\'');
                        zipFile(file, zipo);
                        count++;
                    }
                }

            }
            finally{
                // Closing writes the ZIP central directory, so the archive is complete before it
                // is moved.
                zipo.flush();
                zipo.close();
            }

            if (!ip.isCancelled()) {
                try{
                   moveFile(ip, archFile, destFile);
                }
                catch(Exception ex){
                    // A failed move deletes the partly written destination before rethrowing.
                    destFile.delete();
                    throw ex;
                }
            }
        }
        finally{
            archFile.delete();
        }
        return count;
    }
    private String getPathForInfo(String fileName) {
        return fileName.replace(File.separatorChar, '/');
    }
    private void checkExistAndCreateDir(File dir) throws Exception {
        if (!dir.exists()) if (!dir.mkdirs())
            throw new Exception("Не удалось создать целевой каталог: "+ destFile.getParentFile());
    }
    private void zipFile(File source, ZipOutputStream zipOut) throws Exception {
        ZipEntry ze = new ZipEntry(CFile.getFileNameWithoutParent(src, source));
        if(LOGGER.isDebugEnabled()){
            StringBuffer sb = new StringBuffer(source.getPath()).append(", ");
            sb.append(new Date(source.lastModified()));
            LOGGER.info(sb.toString());
        }

        ze.setTime(source.lastModified());
        zipOut.putNextEntry(ze);

        // Directory entries get no data and are left open; the next putNextEntry or close finishes
        // them.
        if (!source.isDirectory()) {
            FileInputStream fis = new FileInputStream(source);
            try{
                StreamPump.pumpStreams(fis, zipOut);
            }
            finally{
                fis.close();
                zipOut.closeEntry();
            }
        }
    }
    private void moveFile(IProgressIndicator ip, File from, File to) throws Exception {
        StringBuffer info = new StringBuffer("Перенос '");
        info.append(getPathForInfo(from.getName()));
        info.append("' в '");
        info.append(getPathForInfo(to.getPath()));
        info.append('\'');
        ip.setProcessedInfo(info.toString());

        checkExistAndCreateDir(to.getParentFile());
        // renameTo can fail, for example across file systems, and then the data is copied instead.
        if (!from.renameTo(to)) {
            // The progress size is the number of whole 4096-byte blocks: a 10000-byte archive
            // gives 2.
            ip.setSize((int)(from.length() / BUFFER_LENGTH));
            InputStream is = new FileInputStream(from);
            try{
                OutputStream os = new FileOutputStream(to);
                try{
                    int count = 1;
                    byte[] buf = new byte[BUFFER_LENGTH];
                    int len;
                    while ((len = is.read(buf)) > 0){
                        os.write(buf, 0, len);
                        ip.setProgress(count++);
                    }
                }
                finally{
                    os.close();
                }
            }
            finally{
                is.close();
            }
        }
    }
}
