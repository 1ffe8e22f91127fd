package com.priretec.diffutils;

import com.priretec.util.CFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Run the ZipPatchGenerator from command line.
 */
public class ZipPatchGeneratorRunner {
  /**
   * Run from command line.
   *
   * @param args arguments.
   */
  public static void main(final String[] args) {
    ZipPatchGeneratorRunner patchRunner = new ZipPatchGeneratorRunner();
    try {
      // An IOException is only printed here. main still returns normally, and "Well done!" is not
      // printed.
      patchRunner.execute(args);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Execute a particular run depending on the arguments.
   *
   * @param args Old ZIP and/or new ZIP and/or patch or the path for old, new, patch files.
   *
   * @throws IOException if the patch generation failed
   */
  private void execute(final String[] args) throws IOException {
    // Two forms are accepted: three archive names, or "-path" followed by the old, new and patch
    // directories. Anything else shows the usage text.
    if (args.length == 0) {
      showMessage();
    } else if ("-path".equals(args[0])) {
      if (args.length != 4) {
        showMessage();
      } else {
        List<String> filesToDelete = new ArrayList<String>(1);
        List<String> filesToAdd = new ArrayList<String>(1);
        // Both lists are filled across the whole recursive walk and written once, into the top
        // patch directory.
        createPatchForPath(args[1], args[2], args[3], filesToAdd, filesToDelete);
        writeDescription(args[3], filesToAdd, filesToDelete);
      }
    } else if (args.length != 3) {
      showMessage();
    } else {
      createPatch(args[0], args[1], args[2]);
    }
    // Every branch reaches this line, so it is printed after the usage text too.
    System.out.println("Well done!");
  }

  /**
   * Show the message.
   */
  private static void showMessage() {
    System.out.println("Please type a correct arguments :");
    System.out.println("Process by file");
    System.out.println(" <name of old achive> <name of new achive> <patch file name>");
    System.out.println("Process by path");
    System.out.println(" -path <name of old files path> <name of new files path> <patch files path>");
    System.out.println();
  }

  /**
   * For process the patch by file.
   *
   * @param oldFileName Old file name.
   * @param newFileName New file name.
   * @param patchFileName The patch file name.
   *
   * @throws IOException  if the patch generation failed
   */
  private void createPatch(final String oldFileName, final String newFileName, final String patchFileName) throws IOException {
    ZipPatchGenerator zg = new ZipPatchGenerator(oldFileName, newFileName, patchFileName);
    zg.generate();
  }

  /**
   * For process the patch by path.
   *
   * @param oldPath Path to the old file(s).
   * @param newPath Path to the new file(s).
   * @param patchPath Path to the patch file(s).
   * @param filesToAdd the list of files to add.
   * @param filesToDelete the list of files to delete.
   *
   * @throws IOException  if the patch generation failed
   */
  private void createPatchForPath(final String oldPath, final String newPath,
      final String patchPath, List<String> filesToAdd, List<String> filesToDelete)
      throws IOException {
    File pathOld = new File(oldPath);
    File pathNew = new File(newPath);
    File pathPatch = new File(patchPath);

    // Both trees must be existing directories, or listFiles() would return no array to walk.
    verifyPath(pathOld);
    verifyPath(pathNew);

    File[] oldFiles = pathOld.listFiles();
    File[] newFiles = pathNew.listFiles();

    // Only plain names are recorded, without their subdirectory. The same name added in two
    // subdirectories is listed twice. Subdirectories that exist only in the new tree are never
    // visited.
    filesToAdd.addAll(getFilesToAdd(oldFiles, newFiles));

    for (int i = 0; i < oldFiles.length; i++) {
      String fileName = oldFiles[i].getName();
      File newFile = new File(pathNew, fileName);

      if (oldFiles[i].isDirectory()) {
        if (newFile.exists()) {
          // The patch tree mirrors the names of the old tree's subdirectories.
          File newPatchPath = new File(patchPath, newFile.getName());
          createPatchForPath(oldFiles[i].getAbsolutePath(), newFile
              .getAbsolutePath(), newPatchPath.getAbsolutePath(), filesToAdd,
              filesToDelete);
        }
      } else if (newFile.exists()) {
        // The output is named after the old file with a "patch_" prefix, e.g. lib.jar gives
        // patch_lib.jar.
        File outFile = new File(pathPatch, "patch_" + fileName);

        // Archives are always handed to ZipPatchGenerator, which decides for itself whether
        // anything differs. DLLs are compared here and copied whole only when they differ. Any
        // other file type is ignored.
        if (acceptZip(oldFiles[i])) {
          System.out.println("Создание разницы для " + fileName);
          createPatch(oldFiles[i].getAbsolutePath(), newFile
              .getAbsolutePath(), outFile.getAbsolutePath());
        } else if (acceptDll(oldFiles[i])) {
          if (!fileContentEquals(oldFiles[i], newFile)) {
            System.out.println("Создание разницы для " + fileName);
            // The patch directory is created only when a DLL is actually copied into it.
            if (!pathPatch.exists()) {
              pathPatch.mkdirs();
            }
            CFile.copyFile(newFile, outFile);
          }
        }
      } else {
        // Only non-directory files reach this branch. A directory missing from the new tree is
        // skipped above. Deletions are recorded for any extension, whereas additions are limited
        // to archives and DLLs.
        filesToDelete.add(oldFiles[i].getName());
      }
    }
  }

  /**
   * Compare the two files.
   *
   * @param oldFile the old file.
   * @param newFile the new file.
   * @return <code>true</code> if the files are equals otherwise <code>false</code>.
   */
  private boolean fileContentEquals(File oldFile, File newFile) {
    boolean result = true;
    try {
      InputStream oldIn = new FileInputStream(oldFile);
      try {
        InputStream newIn = new FileInputStream(newFile);
        try {
          int x;

          while (((x = oldIn.read()) != -1) && result) {
            if (x != newIn.read()) {
              result = false;
            }
          }
          // the new file must not be longer than the old one
          if (result && newIn.read() != -1) {
            result = false;
          }
        } finally {
          newIn.close();
        }
      } finally {
        oldIn.close();
      }
    } catch (java.io.IOException ignore) {
      // A read failure on either file counts as a difference, so the new DLL is copied.
      result = false;
    }
    return result;

  }

  /**
   * Store the list of files to delete and to add as text files.
   *
   * @param path the path to which the text file will recorded.
   * @param filesToAdd
   *          The list of files to add.
   * @param filesToDelete
   *          The list of files to delete.
   *
   * @throws IOException if writing failed
   */
  private void writeDescription(String path,
      List<String> filesToAdd, List<String> filesToDelete) throws IOException {
    OutputStream os = new FileOutputStream(new File(path, "filesToAdd.txt"));
    try {
      for (String fileName : filesToAdd) {
        // String.getBytes() encodes with the platform default charset. Each name is followed by a
        // bare carriage return and no line feed.
        os.write(fileName.getBytes());
        os.write('\r');
      }
    } finally {
      os.close();
    }
    os = new FileOutputStream(new File(path, "filesToDelete.txt"));
    try {
      for (String fileName : filesToDelete) {
        os.write(fileName.getBytes());
        os.write('\r');
      }
    } finally {
      os.close();
    }
  }

  /**
   * Compare the two lists of files and return the list of files which should be added.
   *
   * @param oldFiles Array list of the old files.
   * @param newFiles Array list of the new files.
   *
   * @return the list of files to add.
   */
  private List<String> getFilesToAdd(File[] oldFiles, File[] newFiles) {
    List<String> result = new ArrayList<String>(1);
    List<String> oldFilesList = new ArrayList<String>(1);

    for (int i = 0; i < oldFiles.length; i++) {
      // Only archives and DLLs are considered. Directories and other files are never listed as
      // additions.
      if (acceptZip(oldFiles[i]) || acceptDll(oldFiles[i])) {
        oldFilesList.add(oldFiles[i].getName());
      }
    }
    for (int i = 0; i < newFiles.length; i++) {
      // A new file counts as added only when the old directory has no archive or DLL with exactly
      // the same name. The comparison is case-sensitive.
      if ((acceptZip(newFiles[i]) || acceptDll(newFiles[i])) && !oldFilesList.contains(newFiles[i].getName())) {
        result.add(newFiles[i].getName());
      }
    }
    return result;
  }

  /**
   * Verify the path. Throws an IOException if the file is not exist.
   *
   * @param file the path to verify.
   * @exception IOException If the path is not exist or is not a directory.
   */
  private void verifyPath(File file) throws IOException {
    if (!file.exists()) {
      throw new IOException("Каталог " + file.getName() + " не существует.");
    }
    if (!file.isDirectory()) {
      throw new IOException("Файл " + file.getName() + " не является каталогом.");
    }
  }

  /**
   * Check if the file is a ZIP file.
   *
   * @param pathname the file name.
   *
   * @return <code>true</code> if the file ends with one of the following
   * extensions::<br>
   * <ul>
   * <li>.jar</li>
   * <li>.JAR</li>
   * <li>.zip</li>
   * <li>.ZIP</li>
   * </ul>
   * Warning: ties tightly to the .jar .zip extensions
   */
  private boolean acceptZip(File pathname) {
    String name = pathname.getName();
    // Only these four spellings match. Mixed case such as ".Jar" does not.
    return name.endsWith(".jar") || name.endsWith(".JAR") || name.endsWith(
        ".zip") || name.endsWith(".ZIP");
  }

  /**
   * Check if the file is a DLL file.
   *
   * @param pathname the file name.
   *
   * @return <code>true</code> if the file ends with one of the following
   * extensions::<br>
   * <ul>
   * <li>.dll</li>
   * <li>.DLL</li>
   * </ul>
   * Warning: ties tightly to the .dll extension
   */
  private boolean acceptDll(File pathname) {
    String name = pathname.getName();
    return name.endsWith(".dll") || name.endsWith(".DLL");
  }
}
