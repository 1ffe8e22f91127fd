/*
 * Blocks viewing of attachments whose base type is StatNotSign, except the type
 * StatNotSignописаниеОшибки; every other attachment may be opened.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocAttach;

public class OpenAttachActionSTAT extends OpenAttachActionBase {

    @Override
    public boolean isViewAttach(DocAttach docAttach) {
        if (docAttach.getAttachType().getBaseSystemName().equals("StatNotSign") && !docAttach.getAttachType().getSystemName().equals("StatNotSignописаниеОшибки")) {
            return false;
        }
        return true;
    }
}
