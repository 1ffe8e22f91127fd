/*
 * Message-less Throwable outside Exception; catch (Exception) blocks do not catch it.
 */
package com.priretec.util.exception;

public class NoReportException extends Throwable {

}
