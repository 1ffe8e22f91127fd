/*
 * Lets the open-attachment handler view every attachment except those whose type has the base
 * system name PFRNotSign.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocAttach;

public class OpenAttachActionPFR extends OpenAttachActionBase{

    public OpenAttachActionPFR() {
        super();
    }

    public boolean isViewAttach(DocAttach docAttach) {
        return docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign") ? false : true;
    }
}
