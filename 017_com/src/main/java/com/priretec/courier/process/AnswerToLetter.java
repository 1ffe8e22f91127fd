/*
 * Creates a reply to a letter. It builds a new TEXT document and fills it with the "New" fill
 * group. The subject becomes "RE: " plus the original subject, and, when the new document has an
 * AnswerID field, that field is set from the original's attachments. The reply is then saved,
 * linked to the original, addressed to the original's org and opened in an editor window.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.ui.UITools;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class AnswerToLetter extends DocProcess {
    private static final String docTypeCreate = "TEXT";

    public boolean execute(Doc doc) throws Exception {

        Doc newDoc = null;
        DocType docType = DocType.getDocTypeBySystemName(docTypeCreate);
        newDoc = DocumentFactory.getInstance().createDocument(docType);
        FillGroup.getFillGroup(docType, "New").processDoc(newDoc.getContent());

        newDoc.getField("TEXTSUBJECT").setValue(new StringBuffer().append("RE: ").append(doc.getField("TEXTSUBJECT").getValue()).toString());


        // The loop overwrites AnswerID on each match, so the last attachment that is neither null
        // nor a PFRNotSignAttach wins. For attachments [A, B (PFRNotSignAttach), C], C's ID_FILE
        // is used.
        if(newDoc.getContent().getFields().have("AnswerID")){
            Iterator it = doc.getContent().getAttachList().iterator();
            while(it.hasNext()){
                DocAttach docAttach = (DocAttach)it.next();
                if(docAttach == null){
                    continue;
                }
                if (docAttach instanceof PFRNotSignAttach) {
                    continue;
                }
                newDoc.getField("AnswerID").setValue(docAttach.getTextFromParam("ID_FILE") );
            }
        }
        newDoc.save();
        PensUtil.createLink(doc, newDoc);
        List dests = new ArrayList();
        // The original's org is cast to ExternalOrg, so replying to a document whose org is of
        // another type throws ClassCastException.
        dests.add(new DocDestination((ExternalOrg) doc.getOrg()));
        newDoc.setDestinations(dests);
        Window owner = UITools.getComponentOwner(getRule().getActionAccess().getParentComponent());
        DocEditController controller = DocEditController.createDocEditFrameController(newDoc, owner);
        controller.setModified(true);
        // The editor's window state is restored from the action's state holder under the
        // "DocEditFrame" key before the window is shown.
        controller.restoreState(getRule().getActionAccess().getStateHolder(), "DocEditFrame");
        controller.setVisible(true);

        return true;
    }
}
