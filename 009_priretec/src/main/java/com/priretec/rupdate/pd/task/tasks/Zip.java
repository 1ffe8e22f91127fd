/*
 * Packs the contents of the src directory into a deflated ZIP archive at archFilename, then moves
 * it into dest if dest is set. The archive starts with a META-INF/ entry. A first pass adds an
 * entry for each directory below src, and a second pass adds each file, both walking recursively
 * from every child of src. Entry names come from CFile.getFileNameWithoutParent applied to src and
 * the walked file.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.CFile;
import com.priretec.util.StreamPump;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip extends AbstractFileTask {
    private String src;
    private String dest;
    private String archFilename;
    private boolean overwrite;
    /**
     * Direct children of src (level 0) are always handled; deeper levels only while this is true.
     */
    private boolean recursion = true;

    public void setFilename(String filename) {
        this.archFilename = filename;
    }

    public void setSrc(String src) {
        this.src = src.replace('/', File.separatorChar);
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * The archive path is used as given, not resolved against the project base directory. If src
     * is not a readable directory, listFiles returns null and nothing happens, with no error
     * logged. An existing archive with overwrite false is only logged at level 1, not treated as a
     * failure.
     */
    @Override
    public void execute() throws UpdateException {
        File archFile = new File(archFilename);
        log("Файл архива " + archFile);
        if (!overwrite && archFile.exists()) {
            log("Файл <" + archFile + "> существует! Текущие настройки не позволяют его перезаписать: overwrite= "
                    + overwrite, 1);
        } else {
            File srcDir = new File(src);
            log("Обработка каталога " + srcDir);
            File[] listFiles = srcDir.listFiles();
            if (listFiles != null) {
                try {
                    ZipOutputStream zipo = new ZipOutputStream(new FileOutputStream(archFile));
                    try {
                        zipo.setMethod(ZipOutputStream.DEFLATED);
                        zipo.setLevel(Deflater.BEST_COMPRESSION);
                        // Written first, so zipDirectories skips any source directory whose name
                        // contains META-INF; a second entry with the same name would make
                        // ZipOutputStream throw.
                        zipo.putNextEntry(new ZipEntry("META-INF/"));
                        // сначала обрабатываем все каталоги
                        for (int i = 0; i < listFiles.length; i++) {
                            zipDirectories(listFiles[i], zipo, 0);
                        }
                        // теперь все файлы
                        for (int i = 0; i < listFiles.length; i++) {
                            zipFiles(listFiles[i], zipo, 0);
                        }
                    } finally {
                        // The archive is finished and closed even after a failed entry, before the
                        // exception reaches the catch below.
                        zipo.flush();
                        zipo.finish();
                        zipo.close();
                    }
                    if (dest != null && dest.length() != 0) {
                        // The archive keeps its configured name under dest. For example,
                        // archFilename "out/a.zip" with dest "d" gives "d/out/a.zip".
                        CFile.moveFile(archFile, new File(dest, archFilename));
                    }
                } catch (Exception ex) {
                    throw new UpdateException("Произошла ошибка обращения к файлу: " + ex, ex);
                }
            }
        }
    }

    /**
     * File entries get no explicit time, so ZipOutputStream stamps them with the current time.
     */
    private void zipFiles(File source, ZipOutputStream zip, int level) throws Exception {
        if (source.isFile()) {
            log("Архивируем файл " + source);
            zip.putNextEntry(new ZipEntry(CFile.getFileNameWithoutParent(src, source)));
            FileInputStream fis = new FileInputStream(source);
            try {
                StreamPump.pumpStreams(fis, zip);
            } finally {
                fis.close();
            }
        } else if (source.isDirectory() && (level == 0 || recursion)) {
            log("Архивируем каталог " + source);
            String[] entries = source.list();
            for (int i = 0; i < entries.length; i++) {
                zipFiles(new File(source, entries[i]), zip, level + 1);
            }
        }
    }

    private void zipDirectories(File source, ZipOutputStream zip, int level) throws Exception {
        if (source.isDirectory() && (level == 0 || recursion)) {
            String name = CFile.getFileNameWithoutParent(src, source);
            // A matching directory is skipped with its whole subtree, so nested directories get no
            // entries here; the files under it are still added by zipFiles, which has no such
            // check.
            if (name.indexOf("META-INF") == -1) {
                ZipEntry ze = new ZipEntry(name);
                // Directory entries keep the source directory's modification time.
                ze.setTime(source.lastModified());
                zip.putNextEntry(ze);
                String[] entries = source.list();
                for (int i = 0; i < entries.length; i++) {
                    zipDirectories(new File(source, entries[i]), zip, level + 1);
                }
            }
        }
    }
}
