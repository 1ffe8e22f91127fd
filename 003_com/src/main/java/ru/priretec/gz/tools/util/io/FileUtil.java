/*
 * Recursive file-tree helpers that delete, move or copy a file or a directory together with
 * everything under it. Each helper lists a directory's children and calls itself on each one, so
 * nested trees are walked depth first. Single files are handed to CFile for the actual move or
 * copy.
 */
package ru.priretec.gz.tools.util.io;

import com.priretec.util.CFile;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    private FileUtil() {}

    /**
     * Children go first because File.delete fails on a non-empty directory.
     */
    public static void deleteFileWithSubFiles(File f) {
        if (f.isDirectory()) {
            deleteSubFiles(f);
        }
        f.delete();
    }

    /**
     * Empties a directory but keeps the directory itself; a plain file is left untouched.
     */
    public static void deleteSubFiles(File f) {
        if (f.isDirectory()) {
            File[] subFiles = f.listFiles();
            if (subFiles != null && subFiles.length != 0) {
                for (File subFile : subFiles) {
                    deleteFileWithSubFiles(subFile);
                }
            }
        }
    }

    /**
     * A directory is recreated at the destination and its children are moved one at a time under
     * their own names. The emptied source directory is deleted afterwards.
     */
    public static void moveFileWithSubFiles(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] fromSubFiles = from.listFiles();
            if (fromSubFiles != null && fromSubFiles.length != 0) {
                for (File fromSubFile : fromSubFiles) {
                    File toSubFile = new File(to, fromSubFile.getName());
                    moveFileWithSubFiles(fromSubFile, toSubFile);
                }
            }
            from.delete();
        } else {
            CFile.moveFile(from, to);
        }
    }

    /**
     * Copies each direct child of fromDirectory into toDirectory under the same name, recursing
     * into subdirectories.
     */
    public static void copySubFiles(File fromDirectory, File toDirectory) throws IOException {
        File[] fromFile = fromDirectory.listFiles();
        for (File from : fromFile) {
            File to = new File(toDirectory, from.getName());
            copyFileWithSubFiles(from, to);
        }
    }

    /**
     * Follows the same walk as the move but leaves the source tree in place.
     */
    public static void copyFileWithSubFiles(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] fromSubFiles = from.listFiles();
            if (fromSubFiles != null && fromSubFiles.length != 0) {
                for (File fromSubFile : fromSubFiles) {
                    File toSubFile = new File(to, fromSubFile.getName());
                    copyFileWithSubFiles(fromSubFile, toSubFile);
                }
            }
        } else {
            CFile.copyFile(from, to);
        }
    }

}
