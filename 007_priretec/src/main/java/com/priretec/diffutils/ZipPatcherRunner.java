package com.priretec.diffutils;

import java.io.IOException;

/**
 * To run the patch from the command line.
 */
public class ZipPatcherRunner {
  /**
   * For run from the command line.
   *
   * @param args arguments.
   */
  public static void main(final String[] args) {

    // Exactly two arguments are accepted: the archive to patch in place and the patch file.
    if (args.length == 2) {
      ZipPatcherRunner patchRunner = new ZipPatcherRunner();
      patchRunner.run(args[0], args[1]);
    } else {
      System.out.println(
          "Please type a correct arguments :\n <name of old achive> <patch file name> [new name of old achive]");
    }
  }

  /**
   * Run the patch.
   *
   * @param oldFileName Old file name.
   * @param patchFileName Patch file name.
   */
  public void run(final String oldFileName, final String patchFileName) {
    try {
      ZipPatcher zp = new ZipPatcher(oldFileName, patchFileName);
      zp.run();
    } catch (IOException e) {
      // Failures are only printed, and run() returns normally to its caller.
      e.printStackTrace();
    }
  }
}
