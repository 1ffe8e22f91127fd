/*
 * Unchecked exception that carries only a caller-supplied message text.
 */
package com.priretec.util.printer;

public class ECantGetPrinter extends RuntimeException {
    public ECantGetPrinter(String msg) {
        super(msg);
    }
}
