package com.priretec.diffutils;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Generate patch command file based on given delete list.
 */
public class PatchCommandGenerator {
  /**
   * Iterator over the names of files to delete.
   */
  private Iterator deleteList = null;

  /**
   * The command file.
   */
  private Properties patchCommand = null;

  /**
   * Creates a new PatchCommandGenerator object.
   *
   * @param deleteList list of files to delete
   */
  public PatchCommandGenerator(Vector deleteList) {
    // The iterator is used up by generate() right below, so names added to the vector after
    // construction never reach the command file.
    this.deleteList = deleteList.iterator();
    this.patchCommand = new Properties();
    generate();
  }

  /**
   * Generates the patch command file.
   */
  private void generate() {
    while (deleteList.hasNext()) {
      String deletedFileName = (String) deleteList.next();
      // Each name becomes a key with the value "delfile", the command PatchParser reads back. A
      // duplicate name collapses into one key.
      patchCommand.setProperty(deletedFileName, "delfile");
    }
  }

  /**
   * Returns generated patch command.
   *
   * @return the patchCommand
   */
  public Properties getPatchCommand() {
    return patchCommand;
  }

}
