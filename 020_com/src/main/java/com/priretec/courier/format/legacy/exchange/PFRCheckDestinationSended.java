/*
 * Keeps the inherited CheckDestinationsSended check unchanged by delegating straight to it.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.CheckDestinationsSended;

public class PFRCheckDestinationSended extends CheckDestinationsSended {

    @Override
    public boolean execute(Doc doc) throws Exception {
        return super.execute(doc);
    }
}
