/*
 * Unchecked exception whose message always comes from Messages.getString with one fixed key, so
 * callers pass nothing.
 */
package com.priretec.util.printer;

import com.priretec.util.Messages;

public class EChangerNotAvailable extends RuntimeException {
    public EChangerNotAvailable() {
        super(Messages.getString("EChangerNotAvailable.printerChangeNotAvailable")); //$NON-NLS-1$
    }
}
