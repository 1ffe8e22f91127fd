/*
 * Native result that adds an int array payload set after construction; check passes it on as error
 * and warning counts.
 */
package ru.priretec.pens;

public class ResultIntArray extends Result {
  public ResultIntArray(int returnValue) {
    super(returnValue);
  }

  private int[] returnValueIntArray;

  public void setValue(int[] returnValue) {
    this.returnValueIntArray = returnValue;
  }

  public int[] getValue() {
    return this.returnValueIntArray;
  }
}
