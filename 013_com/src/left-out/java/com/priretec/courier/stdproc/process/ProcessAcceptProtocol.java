/*
 * Handles incoming protocol documents. One signing key is chosen per run, then each protocol is
 * re-signed at the configured level, marked read and given state 5. Its incoming non-main linked
 * documents are re-signed, and its outgoing main linked documents that are outside the Archive and
 * Sended folders are moved to ToSend. A failure on one document is recorded as a ProcessResult,
 * and that document is dropped from both lists. setErrorDoc(true) makes processDoc re-sign every
 * incoming enclosure, not only signed ones. moveToArch separately sets the state and archives a
 * document.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.courier.util.exception.NotAddSignException;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

public class ProcessAcceptProtocol extends AbstractProcessProc {

    /**
     * Set only in processApplicableDocList. processDoc uses its parent component for signing
     * dialogs, so it must run after that assignment.
     */
    private IProgressIndicator indicator;
    /**
     * Chosen once per processApplicableDocList call and reused for every document in it;
     * processDoc depends on it already being set.
     */
    private SignKey signKey;
    //Признак обработки ошибочных документов
    private boolean isErrorDoc = false;
    private DocState docState;

    public ProcessAcceptProtocol() {
        super("Обработка входящих протоколов");
        try {
            // State 5 is looked up once. If that fails, docState stays null and the guarded state
            // changes on the protocol, its linked documents and in moveToArch are skipped.
            docState = Session.getCoreManager().getStateManager().getDocStateByID(5);
        } catch (SQLException ex) {
            Log.error("Ошибка получения статуса по идентификатору 5", ex);
            docState = null;
        }
    }

    protected void processApplicableDocList(
            List<Doc> applicableDocList,
            List originalDocList,
            List results,
            IProgressIndicator pi) {

        this.indicator = pi;
        // An empty list leaves the indicator untouched and records no results.
        if (applicableDocList.size() > 0) {
            pi.setSize(applicableDocList.size());
            pi.setProcessedInfo(new StringBuffer("Выполнение: ").append(getDesc()).toString());
            boolean keyChoosed = false;
            int count = 0;
            for (Iterator<Doc> it = applicableDocList.iterator(); it.hasNext();) {
                Doc doc = (Doc) it.next();
                try {
                    // keyChoosed becomes true only after the key dialog returns without throwing.
                    // If choosing the key throws, that document gets the error and the dialog
                    // opens again for the next document.
                    if (!keyChoosed) {
                        signKey = PensUtil.getChooseKeyDialogResult(
                                Session.getSession().getCurrentOrg(),
                                getSignLevel(),
                                "Протокол");
                        keyChoosed = true;
                    }
                    processDoc(doc);
                } catch (Exception ex) {
                    // NotAddSignException is reported as a user cancellation; any other exception
                    // becomes the result's cause.
                    if ((Object) ex instanceof NotAddSignException) {
                        results.add(new ProcessResult(
                                doc,
                                "Операция отменена пользователем"));
                    } else {
                        results.add(new ProcessResult(doc, ex));
                    }
                    // Removing the document from both lists leaves the caller's original list
                    // holding only documents processed without an exception. Progress is still
                    // advanced for failed documents.
                    it.remove();
                    originalDocList.remove(doc);
                }
                count++;
                pi.setProgress(count);
            }
        }
    }

    public void processDoc(Doc doc) throws Exception {
        //Проверяем валидность ключа на текущую дату
        try {
            // validate throws CertificateException when the certificate is not valid on today's
            // date. It is rethrown as a plain Exception carrying the key name, before anything is
            // signed.
            signKey.getInfo().validate(new Date());
        } catch (CertificateException ex) {
            throw new Exception("Сертификат: " + signKey.getName()
            + " - недействителен!!!\n\n" + ex.toString());
        }
        if (!AddSignToDoc.addSignToDoc(doc, signKey, indicator.getParentComponent(), false, false)) {
            throw new Exception("Документ не переподписан подписью " + getSignLevel());
        }
        if (docState != null) {
            doc.setState(docState);
        }
        doc.setDocReaded(true);
        //Исходящие основные документы, ещё не попавшие в архив или отправленные
        List<Doc> linkProtReceipts = new ArrayList<Doc>();
        //Переподписанные входящие вложения
        List<Doc> linkProtEnclosures = new ArrayList<Doc>();
        // Each linked document is classified by isMainFile and canBeReceived. Non-main received
        // documents are enclosures, and main documents that cannot be received are reply
        // candidates. Main received documents and non-main outgoing ones are left untouched.
        for (Doc linkDoc : PensUtil.getLinkDocs(doc)) {
            PFRDocumentProperty prop =
                    PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            boolean isMain = prop.isMainFile();
            boolean isInput = linkDoc.getType().canBeReceived();
            if (!isMain && isInput) {
                //Пометка документа, что он прочитан
                linkDoc.setDocReaded(true);
                //Подписанные документы переподписываем, а при обработке ошибок - все
                if (isErrorDoc || linkDoc.isSigned()) {
                    if (!AddSignToDoc.addSignToDoc(
                            linkDoc, signKey, indicator.getParentComponent(), false, false)) {
                        throw new Exception(
                                "Документ не переподписан подписью " + getSignLevel());
                    }
                    if (docState != null) {
                        linkDoc.setState(docState);
                        Session.getCoreManager().getFolderManager().fireFolderContentChanged(
                                new FolderChangeEvent(
                                linkDoc.getFolder(),
                                2,
                                linkDoc,
                                true,
                                true));
                    }
                    // Only enclosures re-signed in this loop are collected, so the level check
                    // below covers just those.
                    linkProtEnclosures.add(linkDoc);
                }
            }
            if (isMain && !isInput) {
                // A reply is queued only when its folder type is neither Archive nor Sended.
                if (!linkDoc.getFolder().getType().
                        equals(Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("Archive"))
                        && !linkDoc.getFolder().getType().
                        equals(Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("Sended"))) {
                    linkProtReceipts.add(linkDoc);
                }
            }
        }
        String signLevel = getSignLevel();
        // This second pass runs after all re-signing. Any collected enclosure that still fails
        // checkDocSignLevel for the configured level is signed again with the same key, and a
        // failure aborts with the document named.
        for (Doc checkDoc : linkProtEnclosures) {
            if (!PensUtil.checkDocSignLevel(checkDoc, signLevel)) {
                if (!AddSignToDoc.addSignToDoc(
                        checkDoc, signKey, indicator.getParentComponent(), false, false)) {
                    throw new Exception("Документ " + checkDoc + " не переподписан подписью " + signLevel);
                }
            }
        }
        //Перемещение ответных документов в папку ToSend
        for (Doc linkDocProtReceipt : linkProtReceipts) {
            // Moves happen only after every signature succeeded. An exception earlier leaves the
            // replies where they are, while signatures and states already set on this document and
            // earlier enclosures are not undone here.
            PensUtil.move2Folder(linkDocProtReceipt, "ToSend");
        }
        // The protocol's folder event is fired last, after its replies have been moved.
        Session.getCoreManager().getFolderManager().fireFolderContentChanged(
                new FolderChangeEvent(
                doc.getFolder(),
                2,
                doc,
                true,
                true));
    }

    /**
     * Documents already in Archive are left unchanged. Otherwise the registered state is whatever
     * doc.getState() returns after the optional change: state 5, or the previous state when
     * docState is null. The document is then moved.
     */
    public void moveToArch(Doc doc) throws Exception {
        //Перемещение в папку "Архив" с установкой статуса
        if (!doc.getFolder().getType().
                equals(Session.getCoreManager().getFolderManager().
                getFolderTypeBySystemName("Archive"))) {
            if (docState != null) {
                doc.setState(docState);
                Session.getCoreManager().getFolderManager().fireFolderContentChanged(
                        new FolderChangeEvent(
                        doc.getFolder(),
                        2,
                        doc,
                        true,
                        true));
            }
            //Регистрируем установленный статус
            PensUtil.registerState(doc.getOrg(), doc, doc.getState());
            PensUtil.move2Folder(doc, "Archive");
        }
    }

    /**
     * Read from the default config on every call, so processDoc picks up the current
     * Sign.DefaultSignLevel each time. getDefaultSignLevel supplies the value when the property is
     * absent.
     */
    private String getSignLevel() {
        ConfigProp cf = ConfigFactory.getDefaultConfig();
        return cf.getProperty(
                "Sign.DefaultSignLevel",
                getDefaultSignLevel());
    }

    /**
     * Fallback level used when the config has no Sign.DefaultSignLevel entry.
     */
    protected static String getDefaultSignLevel() {
        return "бухгалтер";
    }
    
    /**
     * true switches processDoc to re-signing every incoming non-main enclosure, whether or not it
     * is already signed.
     */
    public void setErrorDoc(boolean isErrorDoc) {
        this.isErrorDoc = isErrorDoc;
    }

}
