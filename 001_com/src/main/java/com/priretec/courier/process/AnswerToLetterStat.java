/*
 * Builds a reply to a received statistics letter and opens it for editing. execute creates a
 * STAT_TEXT document and fills it with defaults and with fields copied from the letter. It saves
 * the reply, addresses it to the letter's organization, links it to the letter, generates its text
 * with StatCreateTextDoc, saves again and then calls openDocument. openDocument reuses an editor
 * frame already open for the document. Otherwise it builds one through OpenDocWorker while a wait
 * dialog is shown, then brings the frame to the front.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.action.docedit.IFrameManager;
import com.priretec.courier.action.docedit.proc.StatCreateTextDoc;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.util.ExchangeUtil;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class AnswerToLetterStat extends DocProcess {

    /**
     * System name of the document type that execute creates for the reply.
     */
    private static final String docTypeCreate = "STAT_TEXT";

    public AnswerToLetterStat() {
    }


    /**
     * Builds the editor controller for a document, restores the window state stored under the key
     * "DocEditFrame", and then clears the modified flag so the new controller starts unmodified.
     */
    class OpenDocWorker  extends SwingWorker<DocEditController, Void>  {
        private final IFrameManager manager;
        private final Doc doc;
        private final IActionAccess actionAccess;

        public OpenDocWorker(IActionAccess actionAccess, IFrameManager manager, Doc doc) {
            this.actionAccess = actionAccess;
            this.manager = manager;
            this.doc = doc;
        }

        protected DocEditController doInBackground() throws Exception {
            DocEditController controller = manager.createDocEditFrameController(actionAccess, doc);
            controller.restoreState(actionAccess.getStateHolder(), "DocEditFrame");
            controller.setModified(false);
            return controller;
        }
    }



    public boolean execute(Doc doc) throws Exception {
        // A letter whose organization is the current one was not received, so it is refused with
        // an error dialog; returning true here ends the step without reporting a failure.
        if (doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
            JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Данная операция возможна только для полученного письма", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return true;
        }

        Doc newDoc = null;
        DocType docType = DocType.getDocTypeBySystemName(docTypeCreate);

        newDoc = DocumentFactory.getInstance().createDocument(docType);
        // The "New" fill group runs before any field is copied, so the copied subject, PRICH and
        // category replace whatever defaults it set.
        FillGroup.getFillGroup(docType, "New").processDoc(newDoc.getContent());
        newDoc.getField("TEXTSUBJECT").setValue("RE: " + doc.getField("TEXTSUBJECT").getValue());
        newDoc.getField("PRICH").setValue(doc.getField("PRICH").getValue());
        newDoc.getField("TEXTCATEGORY").setValue("Ответ");
        // Every non-null attachment whose base type is not StatNotSign overwrites AnswerID, so the
        // last such attachment wins; with none, AnswerID keeps its fill-group value.
        for (DocAttach idDocAttach : doc.getContent().getAttachList()) {
            if (idDocAttach != null) {
                if (!idDocAttach.getAttachType().getBaseSystemName().equals("StatNotSign"))  {
                    newDoc.getField("AnswerID").setValue(idDocAttach.getData().getTextParam("ID_FILE"));
                }
            }
        }

        newDoc.save();

        List<DocDestination> dests = new ArrayList<DocDestination>();
        dests.clear();
        // The letter's organization is cast to ExternalOrg, which holds because the check above
        // rejected letters of the current organization.
        dests.add(new DocDestination((ExternalOrg) doc.getOrg()));
        //Устанавливаем получателей
        newDoc.setDestinations(dests);


        ExchangeUtil.createLink(newDoc, doc);
        new StatCreateTextDoc().invoke(null, newDoc.getContent(), "");

        // Saved a second time so the destinations, the link and the generated text are stored too.
        newDoc.save();

        openDocument(getRule().getActionAccess(), newDoc);


        return true;
    }



    /**
     * Refreshes the document info first, then looks for an open frame. get() blocks until the
     * worker finishes and rethrows its failure wrapped in an ExecutionException. Only a newly
     * built frame has its TEXTSUBJECT field disabled; an existing frame is only restored and
     * focused.
     */
    public void openDocument(IActionAccess actionAccess, Doc doc) throws Exception {
        DocumentFactory.getInstance().refreshDocInfo(doc);

        IFrameManager manager = FrameManager.getInstance();

        DocEditController controller = manager.findFrameForDoc(actionAccess, doc);

        if (controller == null) {
            Window owner = UITools.getComponentOwner(actionAccess.getParentComponent());

            WaitPleaseDlg dlg = new WaitPleaseDlg(owner, "Пожалуйста, подождите", "Идет открытие документа...");

            OpenDocWorker openDocWorker = new OpenDocWorker(actionAccess, manager, doc);

            dlg.runWork(openDocWorker);

            controller = openDocWorker.get();
            controller.getEditPanel().setEnabled(doc.getField("TEXTSUBJECT").getName(), false);

            controller.setVisible(true);

        }

        showExistedFrame(controller);
    }

    private void showExistedFrame(DocEditController controller) {
        // An iconified frame is restored to normal before focus is requested, because a minimized
        // window would not show.
        if (controller.getFrameState() == Frame.ICONIFIED) {
            controller.setState(Frame.NORMAL);
        }

        controller.requestFocus();
    }


}
