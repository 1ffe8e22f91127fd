/*
 * Extracts a ZIP archive into a directory, reporting each entry to a progress indicator and
 * returning the number of files written. Each entry except Description.txt is mapped to a path
 * under the extraction directory and refused if it resolves outside it. When replace is false and
 * the target exists, a dialog asks what to do, and the answer can turn replace on for the rest of
 * the run. Each extracted file takes the entry's time as its modification time.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.StreamPump;
import com.priretec.util.calendar.CalendarTools;

import ru.priretec.clf.Log;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZip {

    private static final Log LOGGER = Log.getLogger(UnZip.class.getName());

    private File zipFile;
    private File extractDir;
    /**
     * True overwrites existing files without asking; execute may change it while running.
     */
    private boolean replace = true;
    private static final int INIT_SB_LENGTH = 50;

    public UnZip(String zipFileName, File extractDirName){
        zipFile = new File(zipFileName);
        extractDir = extractDirName;
    }
    public UnZip(String zipFileName, File extractDirName, boolean replace){
        this(zipFileName, extractDirName);
        this.replace = replace;
    }
    public int execute(IProgressIndicator ip) throws Exception {
        int count = 0;
        ZipFile zip = getZipFile();
        // An archive that cannot be opened is only logged, and execute returns 0 without touching
        // the indicator.
        if (zip != null){
            Window parent = UITools.getComponentOwner(ip.getParentComponent());
            StringBuffer sbMessage = new StringBuffer(INIT_SB_LENGTH);
            int j=1;
            // The size counts entries, not bytes; Description.txt is skipped without advancing j,
            // so an archive of 5 entries that includes it ends at 4.
            ip.setSize(zip.size());
            Enumeration enumeration = zip.entries();
            try {
                while (enumeration.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry)enumeration.nextElement();
                    String name = ze.getName();
                    if ("Description.txt".compareTo(name) != 0){
                        File outFile = resolveEntryFile(name);
                        sbMessage.setLength(0);
                        sbMessage.append("Восстановление ").append(outFile);

                        ip.setProcessedInfo(sbMessage.toString());
                        // Progress advances before the overwrite question, so skipped files still
                        // count toward it.
                        ip.setProgress(j++);

                        if (outFile.exists() && !replace){
                            sbMessage.setLength(0);
                            sbMessage.append("Файл: ").append(outFile);
                            ReplaceQuestionDlg dlg =
                                new ReplaceQuestionDlg(
                                    parent,
                                    sbMessage.toString(),
                                    "ru.priretec.backup.utils.ReplaceQuestionDlg.helpID",
                                    null
                                );
                            dlg.setVisible(true);
                            // 0 skips this file, 1 overwrites it, 2 overwrites all further files, 3 stops
                            switch (dlg.getReturnStatus()){
                                case 0: replace = false; continue;
                                // Overwrites only this file and leaves replace off, so the next
                                // existing file is asked about again.
                                case 1: replace = false; break;
                                case 2: replace = true; break;
                                // Returns the files written so far; the finally block still closes
                                // the archive.
                                case 3: return count;
                                default: break;
                            }
                        }

                        // Directory entries only create the folder and are not counted.
                        if (ze.isDirectory()){
                            outFile.mkdirs();
                        }
                        else{
                            processFile(zip, ze, outFile);
                            count++;
                        }
                    }
                }
            }
            finally{
               zip.close();
            }
        }
        return count;
    }
private void processFile(ZipFile zip, ZipEntry ze, File outFile) throws IOException{
    File parentDir = outFile.getParentFile();
    if (parentDir != null) {
        // Creates missing parent folders, since a file entry may come without its directory
        // entries.
        parentDir.mkdirs();
    }
    // When CFile reports the target as not deletable, its read-only attribute is cleared before it
    // is overwritten.
    if(! CFile.possibleToDelete(outFile) ) {
        CFile.unsetReadOnlyAttribute(outFile);
    }

    InputStream is = zip.getInputStream(ze);
    try{
        FileOutputStream fos = new FileOutputStream(outFile);
        try{
           StreamPump.pumpStreams(is, fos);
        }
        finally{
           fos.close();
        }
    }
    finally{
        is.close();
    }
    // Set after the streams are closed, so that the write itself does not replace the restored
    // time.
    outFile.setLastModified(CalendarTools.getFileLocalDate(ze.getTime()).getTime());
    if(LOGGER.isDebugEnabled()){
        StringBuffer sb = new StringBuffer(outFile.getPath()).append(", изменен ");
        sb.append(new Date(outFile.lastModified()));
        LOGGER.info(sb.toString());
    }
}
    private File resolveEntryFile(String name) throws IOException {
        File outFile = new File(extractDir, name);
        // Canonical paths resolve ".." segments: with a base of /data/x, the entry ../y becomes
        // /data/y, which lacks the /data/x/ prefix and is refused. The added separator stops
        // /data/xy from passing as inside /data/x, and a null directory means the working
        // directory.
        File base = (extractDir == null ? new File("") : extractDir).getCanonicalFile();
        String prefix = base.getPath();
        if (!prefix.endsWith(File.separator)) prefix = prefix + File.separator;
        File target = outFile.getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Недопустимый путь в архиве: " + name);
        }
        return outFile;
    }
    private ZipFile getZipFile(){
        ZipFile zip = null;
        try{
            zip = new ZipFile(zipFile);
        }
        catch(Exception ex){
            LOGGER.warning(ex.getMessage(), ex);
        }
        return zip;
    }
}
