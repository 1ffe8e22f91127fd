/*
 * Checked exception for an unrecognised rule; only the two-argument constructor is public.
 */
package com.priretec.courier.rule;

/**
 * Правило не распознано.
 */
public class EUnknownRule extends Exception {

    EUnknownRule(String msg) {
        super(msg);
    }

    public EUnknownRule(String string, Throwable throwable) {
        super(string, throwable);
    }
}
