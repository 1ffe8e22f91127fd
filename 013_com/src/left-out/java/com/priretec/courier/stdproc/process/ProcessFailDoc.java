/*
 * Handles a refusal to accept individual records. It looks through the incoming document's links
 * for the first linked VEDUPL register. It gives that register, and each of its own linked
 * documents whose type is in PensUtil's list, state 3000. Links to other types, and null link
 * targets, are skipped.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.process.AbstractProcessProc;

import java.util.List;

import ru.priretec.pens.PensUtil;

public class ProcessFailDoc extends AbstractProcessProc {

    public ProcessFailDoc() {
        super("Обработка отказа в приеме индивидуальных сведений");
    }

    @Override
    public void processDoc(Doc doc) throws Exception {
        // типы связанных документов, которым меняется статус
        List listTypeDoc = PensUtil.getListTypeDoc();
        
        for (Link link : doc.getContent().getLinks()) {
            Doc docLink = link.getLinkDoc();
            // если исходный документ найден и это реестр VEDUPL
            if (docLink != null && docLink.getType().getSystemName().equalsIgnoreCase("VEDUPL")) {
                // устанавливаем статус реестру и связанным с ним документам
                DocState docState = Session.getCoreManager().getStateManager().getDocStateByID(3000);
                // реестру
                docLink.setState(docState);
                // связанным документам
                for (Link linkVedUpl : docLink.getContent().getLinks()) {
                    Doc docLinkVedUpl = linkVedUpl.getLinkDoc();
                    // Documents of types that are not in the list keep their current state.
                    if (docLinkVedUpl != null && listTypeDoc.contains(docLinkVedUpl.getType().getSystemName())) {
                        docLinkVedUpl.setState(docState);
                    }
                }
                // Only the first matching VEDUPL link is handled, and any later ones are ignored.
                break;
            }
        }
    }
}
