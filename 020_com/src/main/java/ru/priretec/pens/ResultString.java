/*
 * Native result that adds a string payload set after construction; check reads the log file name
 * from it.
 */
package ru.priretec.pens;

public class ResultString extends Result {
  public ResultString(int returnValue) {
    super(returnValue);
  }

  private String returnValueString;

  public void setValue(String returnValue) {
    this.returnValueString = returnValue;
  }

  public String getValue() {
    return this.returnValueString;
  }
}
