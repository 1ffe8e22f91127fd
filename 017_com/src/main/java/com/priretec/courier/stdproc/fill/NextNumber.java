/*
 * Fills a named field of a document with the next counter value for that field, looked up by
 * document type and owning organization.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;

public class NextNumber extends DefaultValue {

    public NextNumber() {
        super("Следующий номер");
    }

    public void fillDoc(DocContent dc, String fieldName) throws Exception {
        FieldDefaults def = new FieldDefaults(dc.getType(), dc.getOwnedDoc().getOrgOwned());
        dc.getField(fieldName).setValue(def.getCounterValue(fieldName));
    }

}
