/*
 * Module-specific check of whether a document may go to a destination.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;

public interface ISetDestination {
    public boolean checkDestination(Doc doc, DocDestination destination);
}
