/*
 * Declares a ProcessMailInfo subclass that adds no members of its own.
 */
package com.priretec.courier.process;

public class ProcessMailInfoClient extends ProcessMailInfo {
}
