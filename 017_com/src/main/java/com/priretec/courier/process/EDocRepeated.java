/*
 * A failed check reporting that a document was already received, giving the earlier document's ID.
 */
package com.priretec.courier.process;

import com.priretec.courier.proc.check.ECheckFailed;

public class EDocRepeated extends ECheckFailed{
    public EDocRepeated(int prevDocID) {
        super("Документ уже присылался (идентификатор предыдущего документа: " + prevDocID + ")");
    }

}
