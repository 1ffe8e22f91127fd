package com.priretec.diffutils;

import com.priretec.util.Msg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads and parses the patch.
 *
 */
public class PatchParser {
  /**
   * List of files that must be added.
   */
  private List<String> addedFiles = new ArrayList<String>();

  /**
   * List of files that must be deleted.
   */
  private List<String> deletedList = new ArrayList<String>();

  /** The name of the file in which instructions are stored */
  private static final String PATCH_PROPERTIES_FILE_NAME = "patch.properties";

  /**
   * Read patch meta information and parse it.
   *
   * @param patchIn ZIP file with patch
   *
   * @exception IOException If patch Parsing failed.
   */
  public PatchParser(ZipFile patchIn) throws IOException {
    ZipEntry propsEntry = patchIn.getEntry(PATCH_PROPERTIES_FILE_NAME);

    // A patch without patch.properties is rejected. The message is logged and then thrown, so
    // neither list is filled.
    if (propsEntry == null) {
      String metaInfoErrorMessage = createMetaInfoErrorMessage(patchIn);
      Msg.message(Msg.ALERT, metaInfoErrorMessage);
      throw new IOException(metaInfoErrorMessage);
    }

    InputStream in = patchIn.getInputStream(propsEntry);
    Properties props = new Properties();
    try {
      props.load(in);
    } finally {
      in.close();
    }
    parseCommandFile(props);
    // build the list of files for addition (i.e. all files from the archive)
    Enumeration<? extends ZipEntry> e = patchIn.entries();

    while (e.hasMoreElements()) {
      ZipEntry ze = e.nextElement();

      // Every other entry counts as a file to add or replace, directory entries included. Only the
      // command file itself is left out.
      if (!PATCH_PROPERTIES_FILE_NAME.equals(ze.getName())) {
        addedFiles.add(ze.getName());
      }
    }
  }

  /**
   * Create error message.
   *
   * @param patchIn the patch file.
   * @return the message.
   */
  String createMetaInfoErrorMessage(final ZipFile patchIn) {
    final String result = "Не найден файл \"" + PATCH_PROPERTIES_FILE_NAME + "\"" + "в архиве \"" + patchIn.getName() + "\"";

    return result;
  }

  /**
   * Parse the patch.properties file.
   *
   * @param props the patch.properties file.
   */
  private void parseCommandFile(Properties props) {
    Iterator<Map.Entry<Object, Object>> it = props.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry<Object, Object> entry = it.next();
      // Only entries whose value is exactly "delfile" go to the delete list. Any other value is
      // ignored.
      String commandName = entry.getValue().toString();

      if ("delfile".equals(commandName)) {
        deletedList.add(entry.getKey().toString());
      }
    }
  }

  /**
   * Get the list of files to delete.
   *
   * @return the deletedList
   */
  public List<String> getDeletedList() {
    return deletedList;
  }

  /**
   * Get the list of files to add.
   *
   * @return the addedFiles
   */
  public List<String> getAddedFiles() {
    return addedFiles;
  }
}
