/*
 * Declares a parser contract: a file is supplied through setFile, parse returns a boolean and may
 * throw, and string getters expose the parsed fields, with two getRegNumber6 overloads taking
 * formatting flags.
 */
package ru.priretec.pens.parser;

import java.io.File;

public interface IPensFileParser {
  void setFile(File file);
  boolean parse() throws Exception;

  String getPeriod();
  String getTypeSved();
  String getNumberPack();
  String getRegNumber();
  String getName();
  String getRegNumber6(boolean deletedFirstZero);
  String getRegNumber6(boolean deletedFirstZero, boolean isSozv3);
  boolean isPack();
  String getTypeSZV();
  String getKodRegion2();
  String getKodRain2();
  String getFileNameTag();
  String getDocCount();

}
