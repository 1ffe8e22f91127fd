package com.priretec.diffutils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Generate the list of files to delete and or to replace from old to new ZIP
 * file.
 */
public class ZipDiffGenerator {
  /**
   * New ZIP file.
   */
  private ZipFile newZipFile;

  /**
   * Old ZIP file.
   */
  private ZipFile oldZipFile;

  /**
   * List of old files.
   */
  private Hashtable oldFileList = new Hashtable();

  /**
   * List of new files.
   */
  private Hashtable newFileList = new Hashtable();

  /**
   * List of files that must be replaced.
   */
  private Vector replaceList = new Vector();

  /**
   * List of files that must be deleted.
   */
  private Vector deleteList = new Vector();

  /**
   * Creates a new ZipDiffGenerator object.
   *
   * @param oldZipFile The old ZIP.
   * @param newZipFile The new ZIP.
   */
  public ZipDiffGenerator(ZipFile oldZipFile, ZipFile newZipFile) {
    this.oldZipFile = oldZipFile;
    this.newZipFile = newZipFile;
    // init() must run first, because generate() reads the name-to-size tables it fills.
    init();
    generate();
  }

  /**
   * Compare both files and generate the list of to replace and delete.
   */
  private void generate() {
    // list of files to delete - files in old File which not found in new file
    // list of files to replace - files in new file which are either added or
    // changed
    Enumeration e;

    // находим файлы которых нет в новом архиве - их удаляем
    e = oldFileList.keys();

    while (e.hasMoreElements()) {
      String s = (String) e.nextElement();

      // Entries found in both archives are compared cheapest test first: size, then CRC, then the
      // bytes themselves.
      if (newFileList.containsKey(s)) {
        // проверяем на изменение: сначала по размеру - если размер разный, то
        // точно изменился
        Long oldFileSize = (Long) oldFileList.get(s);
        Long newFileSize = (Long) newFileList.get(s);

        if (oldFileSize.equals(newFileSize)) {
          // размер одинаков, проверяем по CRC
          ZipEntry oldZipEntry = oldZipFile.getEntry(s);
          ZipEntry newZipEntry = newZipFile.getEntry(s);

          // Equal CRCs do not prove equal content, so such entries are still compared byte by
          // byte.
          if (oldZipEntry.getCrc() == newZipEntry.getCrc()) {
            InputStream oldIn = null;
            InputStream newIn = null;
            try {
              oldIn = oldZipFile.getInputStream(oldZipEntry);
              newIn = newZipFile.getInputStream(newZipEntry);
              boolean filesEqual = true;
              int x;

              // Stops at the end of the old entry or at the first differing byte. Only a
              // difference puts the name on the replace list.
              while (((x = oldIn.read()) != -1) && filesEqual) {
                if (x != newIn.read()) {
                  filesEqual = false;
                }
              }

              if (!filesEqual) {
                replaceList.add(s);
              }
            } catch (IOException ignore) {
              replaceList.add(s);
            } finally {
              closeQuietly(oldIn);
              closeQuietly(newIn);
            }
          } else {
            replaceList.add(s);
          }
        } else {
          replaceList.add(s);
        }
      } else {
        // Names found only in the old archive are to be deleted.
        deleteList.add(s);
      }
    }

    // Находим файлы которые добавлены в новом архиве, а в старом их нет.
    e = newFileList.keys();

    while (e.hasMoreElements()) {
      String s = (String) e.nextElement();

      // Names found only in the new archive are additions. They share the replace list, which
      // therefore holds both new and changed files.
      if (!oldFileList.containsKey(s)) {
        replaceList.add(s);
      }
    }
  }

  /**
   * Get the list of files to delete.
   *
   * @return the deleteList
   */
  public Vector getDeleteList() {
    return deleteList;
  }

  /**
   * Get the list of files to replace.
   *
   * @return the replaceList
   */
  public Vector getReplaceList() {
    return replaceList;
  }

  /**
   * Close a stream, ignoring errors.
   *
   * @param in the stream, may be null
   */
  private static void closeQuietly(InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (IOException ignore) {
      }
    }
  }

  /**
   * Initialize this class.
   */
  private void init() {
    Enumeration e = null;

    for (e = oldZipFile.entries(); e.hasMoreElements();) {
      ZipEntry ze = (ZipEntry) e.nextElement();

      // Directory entries are skipped, so they never appear in either the delete or the replace
      // list.
      if (!ze.isDirectory()) {
        oldFileList.put(ze.getName(), new Long(ze.getSize()));
      }
    }

    for (e = newZipFile.entries(); e.hasMoreElements();) {
      ZipEntry ze = (ZipEntry) e.nextElement();

      if (!ze.isDirectory()) {
        newFileList.put(ze.getName(), new Long(ze.getSize()));
      }
    }
  }
}
