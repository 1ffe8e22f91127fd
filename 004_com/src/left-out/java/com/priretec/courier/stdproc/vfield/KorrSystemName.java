/*
 * Yields an organisation system name for a document: for a document of the session's current
 * organisation, the target organisation of its only destination; for any other document, the
 * document's own organisation.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

@SuppressWarnings("serial")
public class KorrSystemName extends AbstractVFieldProc {

    public KorrSystemName() {
        super("Заполнение регистрационного номера страхователя");
    }

    public String getFieldValue(Doc doc, DocContent dc) {
        String ret_value="";
        try {
                if (doc.getOrg().equals(Session.getSession().getCurrentOrg())){
                        // With zero or several destinations the value stays empty.
                        if (doc.getDestinations().size()==1) ret_value=((DocDestination)doc.getDestinations().get(0)).getTargetOrg().getSystemName();            
                } else ret_value=doc.getOrg().getSystemName();
        } catch (Exception e) {
                ret_value="";
        }   
        return ret_value;
    }
}
