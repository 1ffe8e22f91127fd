/*
 * Virtual field naming the other party of a document. If the document's organisation equals the
 * session's current organisation, the value is the target organisations of all destinations.
 * Otherwise it is the document organisation's own name. An SQLException anywhere yields an empty
 * string.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * обработчик виртуального поля. получает получателей через запятую для
 * исходящих/отправителя для входящих.
 *
 */
public class GetOrgDocFSS extends AbstractVFieldProc {
    public GetOrgDocFSS() {
        super("Получение Создателя/адресата");
    }

    public String getFieldValue(Doc doc, DocContent docContent) {
        String docOrgName;
        try {
            docOrgName = doc.getOrg().getName();
            // Example: destinations to A and B give "A, B", and an own document with no
            // destinations gives an empty string, not its own name.
            if (doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
                List<DocDestination> targets = doc.getDestinations();
                StringBuffer tgint = new StringBuffer();
                Iterator<DocDestination> iIter = targets.iterator();
                while (iIter.hasNext()) {
                    DocDestination dd = iIter.next();
                    tgint.append(dd.getTargetOrg().getName());
                    // The separator is added only when another destination follows, so there is no
                    // trailing comma.
                    if (iIter.hasNext())
                        tgint.append(", ");
                }
                docOrgName = tgint.toString();
            }
        } catch (SQLException ex) {
            docOrgName = "";
        }
        return docOrgName;
    }
}
