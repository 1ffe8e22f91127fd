/*
 * Signals that the user cancelled an update download.
 */
package com.priretec.courier.si.transport.update;

public class ECancelUpdate extends Exception {

    public ECancelUpdate() {
        super();
    }
}
