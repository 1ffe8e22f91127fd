/*
 * Checked exception whose message puts the given text into a localized format-error template.
 */
package com.priretec.util;

import java.text.MessageFormat;

/**
 *  Bad format exception
 */
public class EBadFormat extends Exception {
    public EBadFormat (String s) {
        super(MessageFormat.format (Messages.getString("EBadFormat.formatError"), new String[]{s})); //$NON-NLS-1$
    }
}
