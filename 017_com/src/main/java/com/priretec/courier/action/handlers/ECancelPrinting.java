/*
 * Checked exception raised when the user cancels printing; its message is fixed.
 */
package com.priretec.courier.action.handlers;

/**
 * Печать отменена пользователем.
 */
public class ECancelPrinting extends Exception {

    public ECancelPrinting() {
        super("Печать отменена");
    }
}
