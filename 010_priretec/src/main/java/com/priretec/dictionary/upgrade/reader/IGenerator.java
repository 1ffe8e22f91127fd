/*
 * Gives a generator's correspondent and output file name, as FilterFile uses them.
 */
package com.priretec.dictionary.upgrade.reader;

public interface IGenerator {
  String getCorrespondent();

  String getFileName();
}
