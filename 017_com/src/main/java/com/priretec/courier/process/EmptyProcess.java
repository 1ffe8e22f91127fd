/*
 * A document process that does nothing and reports success for every document.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;

public class EmptyProcess extends DocProcess {
    public boolean execute(Doc doc) throws Exception {
        return true;
    }
}
