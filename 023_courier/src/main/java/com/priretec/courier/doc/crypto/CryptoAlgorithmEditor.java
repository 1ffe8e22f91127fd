/*
 * Select editor whose choices are the crypto manager's algorithm list, fetched once at
 * construction; any lookup failure is thrown from the constructor.
 */
package com.priretec.courier.doc.crypto;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

public class CryptoAlgorithmEditor extends SelectEditor {
    public CryptoAlgorithmEditor() throws Exception {
        super(Session.getCoreManager().getCryptoManager().getCryptoAlgorithmList());
    }
}
