/*
 * Runs an interactive pass over incoming protocols. After one confirmation dialog for the whole
 * batch, each applicable document is re-signed at the configured signature level, and its
 * received, non-main linked documents are re-signed too and moved into the "Архив" folder.
 * processDocList stores the progress indicator in a field that processDoc and isSignDialog read
 * for the owner component, so it must run before them. Any failure for a document becomes a
 * DocProcessResult, and that document is dropped from both the filtered list and the caller's
 * list.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.pens.PensUtil;

/**
 Класс обработки входящих протоколов
 */
public class ProcessAcceptProtocol
        extends AbstractProcessProc {

    /**
     * Set only by processDocList. processDoc and isSignDialog use its parent component as the
     * owner of the signing and confirmation windows.
     */
    private IProgressIndicator indicator;

    public ProcessAcceptProtocol() {
        super("Обработка входящих протоколов");
    }

    /**
     Обрабатывает предоставленный список документов.
     @param docList список документов для обработки
     @param results список результатов обработки документа
     @param indicator индикатор процесса обработки
     @throws Exception
     */
    public void processDocList(List docList, List results, IProgressIndicator indicator) throws
            Exception {

        this.indicator = indicator;

        // Filtering is done by the inherited getApplicableDocList. Documents it leaves out are not
        // touched here and stay in docList.
        List applicableDocList = getApplicableDocList(docList);

        processApplicableDocList(applicableDocList, docList, results, indicator);
    }

    protected void processApplicableDocList(List applicableDocList, List originalDocList, List
                                            results, IProgressIndicator indicator) {
        if (applicableDocList.size() > 0) {
            // The user is asked once per batch, not per document. If the user declines, every
            // applicable document fails with the same not-signed exception and nothing is
            // re-signed.
            boolean isSign = isSignDialog();
            indicator.setSize(applicableDocList.size());
            indicator.setProcessedInfo(new StringBuffer(
                    "Выполнение: ").append(getDesc()).toString());
            int count = 0;
            for (Iterator it = applicableDocList.iterator(); it.hasNext(); ) {
                Doc doc = (Doc) it.next();

                try {
                    if (isSign) {
                        processDoc(doc);
                    } else {
                        throw new Exception(
                                "Документ не переподписан подписью " + getSignLevel());
                    }
                } catch (Exception ex) {
                    // The iterator removes the failed document, so the loop can go on, and it is
                    // also removed from the caller's list, so later steps see only documents that
                    // succeeded.
                    results.add(new DocProcessResult(doc, ex));
                    it.remove();
                    originalDocList.remove(doc);
                }

                count++;
                indicator.setProgress(count);
            }
        }
    }

    /**
     * The main document is signed first. If a later linked document fails, the main one and any
     * links already handled stay signed and moved, and the exception skips the remaining links.
     */
    public void processDoc(Doc doc) throws Exception {
        /* Переподпишем исходный документ */
        if (AddSignToDoc.addSignToDoc(doc, getSignLevel(), indicator.getParentComponent(), false, false)) {
            /* Перебираем связанные документы */
            final List links = doc.getContent().getLinkList();
            for (Iterator it = links.iterator(); it.hasNext(); ) {
                /* Входящие неосновные документы переподписываем и переносим в архив */
                Doc linkDoc = ((Link) it.next()).getLinkDoc();
                PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.
                        getType().getSystemName());
                boolean isMain = prop.isMainFile();
                boolean isInput = linkDoc.getType().canBeReceived();
                // Only links whose type can be received and whose format property says they are
                // not the main file qualify. Main or non-receivable linked documents are left as
                // they are.
                if (!isMain && isInput) {
                    if (AddSignToDoc.addSignToDoc(linkDoc, getSignLevel(), indicator.getParentComponent(),
                                                  false, false)) {
                        moveToArch(linkDoc);
                    } else {
                        throw new Exception(
                                "Документ не переподписан подписью " + getSignLevel());
                    }
                }
            }
        } else {
            throw new Exception("Документ не переподписан подписью " + getSignLevel());
        }
    }

    /* Перемещаем в папку 'Архив' */
    private void moveToArch(Doc doc) throws Exception {
        // A document already in a folder named "Архив" (compared ignoring case) keeps its state
        // and folder. Otherwise state ID 5 is set, registered for the document's organisation, and
        // the document is moved.
        if (!doc.getFolder().getName().equalsIgnoreCase("Архив")) {
            doc.setState(DocState.getDocStateByID(5));
            PensUtil.registerState(doc.getOrg(), doc,
                                     doc.getState());
            PensUtil.move2Folder(doc, Folder.getFolderByName("Архив"));
        }
    }

    private String getSignLevel() {
        ConfigProp cf = ConfigProp.getDefaultConfig();
        // The "Sign.DefaultSignLevel" setting of the default config wins. Without it, the level
        // from getDefaultSignLevel is used.
        return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
    }

    protected static String getDefaultSignLevel() {
        return "бухгалтер";
    }

    public boolean isSignDialog() {
        Object[] optionsSign = {"ОК", "ОТМЕНА"};
        // Only the first option, index 0, counts as consent. The second option, or closing the
        // dialog (which returns -1), gives false.
        if (JOptionPane.showOptionDialog(UITools.getComponentOwner(indicator.getParentComponent()),
                                         "Необходимо подписать документ",
                                         "Внимание", JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.WARNING_MESSAGE, null,
                                         optionsSign, optionsSign[0]) ==
            0) {
            return true;
        } else {
            return false;
        }
    }
}
