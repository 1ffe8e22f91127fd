/*
 * Save failure exception, with an optional underlying cause.
 */
package com.priretec.courier.doc;

public class ESaveFailure extends Exception {
  public ESaveFailure(String msg) {
    super(msg);
  }
  public ESaveFailure(String msg, Throwable cause) {
    super(msg, cause);
  }
}
