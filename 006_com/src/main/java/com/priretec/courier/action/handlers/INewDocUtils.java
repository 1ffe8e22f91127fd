/*
 * A single check that reports success as a boolean and may throw any Exception.
 */
package com.priretec.courier.action.handlers;

public interface INewDocUtils {
    boolean successOfCheck()throws Exception;
}
