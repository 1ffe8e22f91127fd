/*
 * Holds the outcome of one validation run: a counts array whose first element is the error count
 * and second the warning count, plus the log file and the checked file's name.
 */
package ru.priretec.pens;

import java.io.File;

public class CheckPFRXMLParam {
  private final int[] values;
  private final File logFileName;
  private String fileName;

  public CheckPFRXMLParam(int[] values, String logFileName, String fileName) {
    // The array is stored as passed, and getErrors and getWarnings need it to have at least two
    // elements.
    this.values = values;
    this.logFileName = new File(logFileName);
    this.fileName = fileName;
  }

  public int getErrors(){
    return values[0];
  }

  public int getWarnings(){
    return values[1];
  }

  public File getLogFileName(){
    return logFileName;
  }

  public String getFileName(){
     return fileName;
  }
}
