/*
 * Clears the seal flag on the processed document if it is set, and always returns true.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.DocProcess;

/**
 * Снятие пломбы с документа
 *
 */

public class RemoveSealedState extends DocProcess {

    @Override
    public boolean execute (Doc doc) throws Exception { //убираем пломбу
        if (doc.isSealed()) doc.setSealed(false);
        return true;
    }

}
