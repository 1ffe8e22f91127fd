package com.priretec.diffutils;

import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Patcher for ZIP file.
 */
public class ZipPatcher {
  private String oldFileName;

  private String patchFileName;

  private StreamPump streamPump = new StreamPump();

  /**
   * Creates a new ZipPatcher object.
   *
   * @param oldFileName The name of the Zip File.
   * @param patchFileName The name of the patch.
   */
  public ZipPatcher(String oldFileName, String patchFileName) {
    this.oldFileName = oldFileName;
    this.patchFileName = patchFileName;
  }

  /**
   * Put the entry.
   *
   * @param out the ZIP output stream.
   * @param entry the entry to add.
   * @param entryData the content of the entry.
   *
   * @exception IOException If an I/O error occured.
   */
  private void putEntry(ZipOutputStream out, ZipEntry entry, InputStream entryData) throws IOException {
    ZipEntry outEntry = new ZipEntry(entry);
    // ZipOutputStream checks a preset compressed size against its own output and throws if they
    // differ. Clearing it lets the size be recomputed.
    outEntry.setCompressedSize(-1);
    out.putNextEntry(outEntry);
    streamPump.pump(entryData, out);
  }

  /**
   * Run the patcher.
   *
   * @exception IOException If an I/O error occured.
   */
  public void run() throws IOException {
    // The result is built in a sibling ".tmp" file. It replaces the old archive only after every
    // stream has been closed.
    String tmpFileName = oldFileName + ".tmp";

    ZipFile patchFile = new ZipFile(patchFileName);
    try {
      // Throws if patch.properties is missing, before the temporary file is created.
      PatchParser pp = new PatchParser(patchFile);

      List<String> addedFiles = pp.getAddedFiles();

      ZipOutputStream tmpZipOut = new ZipOutputStream(
          new BufferedOutputStream(
              new FileOutputStream(tmpFileName)));

      try {
        ZipInputStream oldZipIn = new ZipInputStream(
            new BufferedInputStream(
                new FileInputStream(oldFileName)));

        try {
          ZipEntry ze;

          // ZipInputStream is positioned at the current entry's data, so an unchanged entry is
          // copied straight from it.
          while ((ze = oldZipIn.getNextEntry()) != null) {
            String entryName = ze.getName();

            // This test runs before the added check. A name on both lists is dropped here but
            // stays in addedFiles, so it is appended later from the patch.
            if (pp.getDeletedList().contains(entryName)) {
              // file is deleted
              continue;
            }

            // file is not in delete list
            if (addedFiles.contains(entryName)) {
              // file is added or replaced
              // add it to ZIP

              ZipEntry patchZipEntry = patchFile.getEntry(entryName);

              // A replaced entry keeps its position in the old archive's order.
              InputStream entryData = patchFile.getInputStream(patchZipEntry);
              try {
                putEntry(tmpZipOut, patchZipEntry, entryData);
              } finally {
                entryData.close();
              }
              // This removes the name from the parser's own list, so only true additions remain
              // for the loop below.
              addedFiles.remove(ze.getName());
            } else {
              // unchanged file, copy from old ZIP
              putEntry(tmpZipOut, ze, oldZipIn);
            }
          }
        } finally {
          oldZipIn.close();
        }
        // add new files which not existed in old ZIP, to ZIP
        Iterator<String> newFiles = addedFiles.iterator();

        // The remaining names did not exist in the old archive. They are appended after all the
        // old entries.
        while (newFiles.hasNext()) {
          String newPatchedFile = newFiles.next();
          ZipEntry patchZipEntry = patchFile.getEntry(newPatchedFile);
          InputStream entryData = patchFile.getInputStream(patchZipEntry);
          try {
            putEntry(tmpZipOut, patchZipEntry, entryData);
          } finally {
            entryData.close();
          }
        }
      } finally {
        tmpZipOut.close();
      }
    } finally {
      patchFile.close();
    }

    // delete the file if exists
    File oldFile = new File(oldFileName);
    // The old archive is removed only after the temporary archive is complete and closed.
    if (!oldFile.delete()) {
      throw new IOException("Cannot delete " + oldFileName);
    }

    // rename the new file
    File tmpFile = new File(tmpFileName);
    if (!tmpFile.renameTo(oldFile)) {
      throw new IOException("Cannot rename " + tmpFileName + " to " + oldFileName);
    }
  }
}
