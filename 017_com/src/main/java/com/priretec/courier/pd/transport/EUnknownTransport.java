/*
 * Checked exception thrown when no transport type matches a requested system name.
 */
package com.priretec.courier.pd.transport;

public class EUnknownTransport extends Exception {

    public EUnknownTransport(String msg) {
        super(msg);
    }

}
