/*
 * Checks an outgoing document before sending. It must have at least one destination, or
 * ECheckFailed is thrown. Its signatures are then checked through the inherited signature check
 * with the outgoing flag set. Finally OutgoingDocBlockingChecker examines it against the same
 * destinations.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.List;

public class CommonCheckSignedAndDestinations extends CheckDocSigned {
    private final OutgoingDocBlockingChecker outgoingDocBlockingChecker = new OutgoingDocBlockingChecker();

    @Override
    public boolean execute(Doc doc) throws Exception {
        List<DocDestination> destinations = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
        if (destinations.isEmpty()) {
            throw new ECheckFailed("Не указаны получатели!");
        }
        // Set before super.execute so that the inherited signature check sees the outgoing flag.
        getCheckAllDocSigns().setOutcomingCall(true);
        boolean result = super.execute(doc);

        outgoingDocBlockingChecker.checkDocForBlocking(doc, destinations);

        return result;
    }
}
