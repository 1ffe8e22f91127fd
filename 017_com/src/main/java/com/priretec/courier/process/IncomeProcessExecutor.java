/*
 * Runs a batch of incoming documents through four checks (blocked type or organisation,
 * repetition, signatures, content) and then, if processing is enabled, through the "income"
 * process group: it sets the configured state, prints, archives and announces folder changes. Each
 * stage removes the documents it rejects from the shared list through its iterator, so later
 * stages and the caller see only the documents that survived. The accepted, wrong and nonprinted
 * counters are reset at the start of processDocs and read through the getters afterwards. The
 * archive step caches the last owning organisation's folders and mover between calls.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.LockedDocState;
import com.priretec.courier.doc.LockedDocTypes;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.results.DocLog;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.process.ProcessGroup;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class IncomeProcessExecutor {
    /**
     * Extended state codes are written to DocLog together with the rejection state when a rejected
     * document is archived rather than only reported.
     */
    public static final int TYPE_INPUT_BLOCKED_EXT_STATE = 9995;
    public static final int REPEATED_EXT_STATE = 9996;
    public static final int WRONG_SIGNS_EXT_STATE = 9997;
    public static final int WRONG_CONTENT_EXT_STATE = 9998;
    private static final String PROCESS_GROUP_INCOME = "income";

    // working fields
    private transient FolderType incomeType;
    /**
     * Cache for archive(Doc): it is reused while consecutive documents share an owning
     * organisation and rebuilt when the organisation changes.
     */
    private transient LocalOrg lastOrg;
    private transient MoveDoc lastFolderMover;
    private transient Folder lastIncomeFolder;
    private transient Folder lastFolder;
    /**
     * accepted grows once per accept(Doc). wrong grows once per rejection. nonprinted starts at
     * the batch size and drops once per successful print.
     */
    private transient int accepted;
    private transient int wrong;
    private transient int nonprinted;

    private final IncomeDocTypeSetupHolder config;
    private final IProcessListener processListener;

    public IncomeProcessExecutor(IncomeDocTypeSetupHolder config, IProcessListener processListener) {
        this.config = config;
        this.processListener = processListener;
    }

    public int getAccepted() {
        return accepted;
    }

    public int getWrong() {
        return wrong;
    }

    public int getNonprinted() {
        return nonprinted;
    }

    /**
     * Stage order matters because each check shrinks docList in place. When isPerformCheck is
     * false the counters are still reset, but no document is touched.
     */
    void processDocs(final List docList, IProgressIndicator pi) throws Exception {
        wrong = 0;
        accepted = 0;
        // For example, 10 documents with 7 printed leave nonprinted at 3; with printing off it
        // stays at 10.
        nonprinted = docList.size();

        if (config.isPerformCheck()) {
            checkDocTypeLocked(docList, pi);
            checkRepeated(docList, pi);
            checkSign(docList, pi);

            checkContent(docList, pi);

            // Processing is skipped entirely when every document was rejected by the checks.
            if (!docList.isEmpty() && config.isProcess()) {
                final ProcessGroup processGroup = ProcessGroup.getProcessGroup(PROCESS_GROUP_INCOME);
                if (config.isOneByOne()) {
                    runOneByOne(processGroup, docList, pi);
                } else {
                    runByList(processGroup, docList, pi);
                }
            }
        }
    }

    private void runByList(ProcessGroup processGroup, final List docList, IProgressIndicator indicator) throws Exception {
        // add only forwards DocProcessResult objects to the listener and reports whether the
        // object was one. It never calls super.add, so this list stays empty.
        List results = new ArrayList() {
            public boolean add(Object o) {
                boolean result = o instanceof DocProcessResult;
                if (result) {
                    processListener.registerTaskError((DocProcessResult) o);
                }
                return result;
            }
        };
        // After the group has run, accept, print and archive each walk the remaining list, and
        // each drops the documents it fails on.
        processGroup.processDocList(docList, results, indicator);

        accept(docList, indicator);
        print(docList, indicator);
        if (config.isArchive()) {
            archive(docList, indicator);
            // Folder notifications are sent only for documents that survived archiving, because
            // failures are removed first.
            updateFoldersContent(docList, indicator);
        }
    }

    /**
     * Each document goes through process, accept, print and archive in turn. An exception at any
     * step reports the document and removes it, even if accept(Doc) has already counted it in
     * accepted.
     */
    private void runOneByOne(ProcessGroup processGroup, List docList, IProgressIndicator indicator) throws Exception {
        indicator.setSize(docList.size());
        int count = 1;

        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            indicator.setProcessedInfo("Обработка документа: " + doc.toString());
            try {
                processGroup.processDoc(doc);
                accept(doc);
                if (config.isDoPrint()) {
                    print(doc);
                }
                if (config.isArchive()) {
                    archive(doc);
                }
            } catch (Exception ex) {
                processListener.registerTaskError(new DocProcessResult(doc, ex));
                // Removing the document keeps it out of the later updateFoldersContent call.
                it.remove();
            }
            indicator.setProgress(count++);
        }

        if (config.isArchive()) {
            updateFoldersContent(docList, indicator);
        }
    }

    /**
     * ENotValidSign and ENotEnoughSigns go through rejectDoc. Any other exception is reported with
     * a fixed message and removes the doc. Both paths of this branch increment wrong.
     */
    private void checkSign(List docList, IProgressIndicator indicator) throws Exception {
        indicator.setSize(docList.size());
        indicator.setProcessedInfo("Проверка подписей...");
        CheckDocSignsValid signChecker = new CheckDocSignsValid();
        int count = 1;
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            try {
                signChecker.execute(doc);
            } catch (ENotValidSign ex) {
                rejectDoc(doc, WRONG_SIGNS_EXT_STATE, ex, it);
            } catch (ENotEnoughSigns ex) {
                rejectDoc(doc, WRONG_SIGNS_EXT_STATE, ex, it);
            } catch (Exception ex) {
                // With isReturnBad false the failure is only reported and the document is left
                // where it is. Otherwise state 4 is set and the document is archived silently.
                // processErrorAndArchive already counts it in wrong, so the else branch does not
                // increment wrong.
                if (!config.isReturnBad()) {
                    processListener.registerTaskError(new DocProcessResult(doc, "Ошибка проверки подписи!"));
                    it.remove();
                    wrong++;
                } else {
                    DocState stateRejected = DocState.getDocStateByID(4);
                    processErrorAndArchive(doc, "Ошибка проверки подписи!", stateRejected, WRONG_SIGNS_EXT_STATE, false);
                    it.remove();
                }
            }
            indicator.setProgress(count++);
        }
    }

    /**
     * showError is the inverse of isReturnBad, so the document is either reported or given the
     * state and archived, never both. The iterator must already be positioned on doc, because
     * it.remove() removes the element last returned.
     */
    private void rejectDoc(Doc doc, int extState, Exception ex, Iterator it) throws Exception {
        DocState stateRejected = DocState.getDocStateByID(4);
        processErrorAndArchive(doc, ex.getMessage(), stateRejected, extState, !config.isReturnBad());
        it.remove();
    }

    /**
     * Documents of a LocalOrg are rejected at once. Any other Org is cast to ExternalOrg, so an
     * organisation of some other subtype would make this method throw ClassCastException.
     */
    private void checkDocTypeLocked(List docList, IProgressIndicator indicator) throws Exception {
        indicator.setSize(docList.size());
        indicator.setProcessedInfo("Проверка документов на блокировку приема...");
        int count = 1;
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            Org org = doc.getOrg();
            if (org instanceof LocalOrg) {
                processListener.registerTaskError(new DocProcessResult(doc, "Документ принадлежит к локальной организации"));
                it.remove();
                wrong++;
            } else {
                ExternalOrg externalOrg = (ExternalOrg) org;
                boolean incomeDocsBlocking = externalOrg.isIncomeDocsBlocking();
                // Blocking of all incoming documents for the organisation short-circuits the
                // per-type lookup.
                boolean isDocTypeLocked = incomeDocsBlocking || LockedDocTypes.isDocTypeLocked(doc.getType(), externalOrg, LockedDocTypes.INCOMING);
                if (isDocTypeLocked) {
                    // The description and DocState come from the organisation's incoming lock
                    // setup, not from the fixed state IDs the other checks use.
                    LockedDocState lockedDocState = LockedDocState.getLockedDocState(externalOrg, LockedDocTypes.INCOMING);
                    processErrorAndArchive(doc, lockedDocState.getDescription(), lockedDocState.getDocState(), TYPE_INPUT_BLOCKED_EXT_STATE, !config.isReturnBad());
                    it.remove();
                }
            }
            indicator.setProgress(count++);
        }
    }

    /**
     * Repeated documents stay in the list when isAcceptRepeated is true. Otherwise they receive
     * state 11 and are archived without a report. Any exception other than EDocRepeated propagates
     * and aborts processDocs.
     */
    private void checkRepeated(List docList, IProgressIndicator indicator) throws Exception {
        CheckRepeatedDoc repeatedChecker = new CheckRepeatedDoc();
        indicator.setSize(docList.size());
        indicator.setProcessedInfo("Проверка документов на повтор...");
        int count = 1;
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            try {
                repeatedChecker.execute(doc);
            } catch (EDocRepeated ex) {
                if (!config.isAcceptRepeated()) {
                    DocState stateRepeated = DocState.getDocStateByID(11);
                    processErrorAndArchive(doc, ex.getMessage(), stateRepeated, REPEATED_EXT_STATE, false);
                    it.remove();
                }
            }
            indicator.setProgress(count++);
        }
    }

    /**
     * Only ECheckFailed turns into a rejection; any other exception from the content check
     * propagates out of processDocs.
     */
    private void checkContent(List docList, IProgressIndicator indicator) throws Exception {
        indicator.setSize(docList.size());
        indicator.setProcessedInfo("Проверка содержимого документов...");
        int count = 1;
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            try {
                docCheckerExecute(doc);
            } catch (ECheckFailed ex) {
                rejectDoc(doc, WRONG_CONTENT_EXT_STATE, ex, it);
            }
            indicator.setProgress(count++);
        }
    }

    /**
     * Проверяет <code>Doc</code> на соответствие контента описанию типа.
     * Если ошибок не найдено, проставляет документу признак
     * <code>checked</code> и возвращает <code>true</code>.
     *
     * @param doc подлежащий проверке <code>Doc</code>
     *
     * @return всегда <code>true</code>
     *
     * @throws Exception если проверка выявила ошибки, или произошла
     *                   ошибка работы с СУБД
     */
    private boolean docCheckerExecute(Doc doc) throws Exception {
        try {
            // A FileNotFoundException from either the group lookup or the check is swallowed, so a
            // document with no check group still gets marked as checked.
            CheckGroup group = CheckGroup.getCheckGroup(doc.getType());
            DocCheckResult result = group.checkDoc(doc.getContent());
            if (result.hasError()) {
                throw new ECheckFailed(result.getResume());
            } else {
                if (result.hasWarning()) {
                    // Warnings are reported, but the document stays in the batch.
                    processListener.registerTaskError(result);
                }
            }
        } catch (FileNotFoundException ex) {
            // нет проверяющей группы -- нет и проверки
        }
        doc.setChecked(true);

        return true;
    }

    /**
     * With showError true the document is only reported: its state is unchanged and it is not
     * archived. With showError false, a non-null state is set and logged with extState, and the
     * document is archived if archiving is enabled. Both paths count the document in wrong.
     */
    private void processErrorAndArchive(Doc doc, String comment, DocState state, int extState, boolean showError) throws Exception {
        if (showError) {
            processListener.registerTaskError(new DocProcessResult(doc, comment));
        } else {
            if (state != null) {
                doc.setState(state, comment);
                DocLog.registerNewState(doc, extState, comment);
            }
            if (config.isArchive()) {
                archive(doc);
            }
        }
        wrong++;
    }

    private void accept(List docList, IProgressIndicator indicator) throws Exception {
        indicator.setSize(docList.size());
        indicator.setProcessedInfo("Простановка статуса...");
        int count = 1;
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            try {
                accept(doc);
            } catch (Exception ex) {
                processListener.registerTaskError(new DocProcessResult(doc, ex));
                it.remove();
            }
            indicator.setProgress(count++);
        }
    }

    private void accept(Doc doc) throws Exception {
        // The state is written only when it differs from the configured one, but DocLog registers
        // the state and accepted is incremented every time.
        if (doc.getState() == null || !doc.getState().equals(config.getUserDefinedState())) {
            doc.setState(config.getUserDefinedState());
        }
        DocLog.registerNewState(doc);
        accepted++;
    }

    /**
     * When printing is disabled this does nothing, and nonprinted keeps its value.
     */
    private void print(List docList, IProgressIndicator indicator) throws Exception {
        if(config.isDoPrint()) {
            indicator.setSize(docList.size());
            indicator.setProcessedInfo("Печать документов...");
            int count = 1;
            for (Iterator it = docList.iterator(); it.hasNext();) {
                Doc doc = (Doc) it.next();
                try {
                    print(doc);
                } catch (Exception ex) {
                    processListener.registerTaskError(new DocProcessResult(doc, ex));
                    it.remove();
                }
                indicator.setProgress(count++);
            }
        }
    }

    private void print(Doc doc) throws Exception {
        // A new printer is created for each document, with routing enabled.
        PrintDoc docPrinter = new PrintDoc();
        docPrinter.setUseRoute(true);
        docPrinter.execute(doc);
        nonprinted--;
    }

    void archive(List docList, IProgressIndicator indicator) throws Exception {
        indicator.setSize(docList.size());
        indicator.setProcessedInfo("Архивирование документов...");
        int count = 1;
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            try {
                archive(doc);
            } catch (Exception ex) {
                processListener.registerTaskError(new DocProcessResult(doc, ex));
                it.remove();
            }
            indicator.setProgress(count++);
        }
    }

    /**
     * Publishes one FolderContentChangedMessage per distinct owning organisation, for that
     * organisation's user-defined folder. Nothing is sent when SML is not in use.
     */
    private void updateFoldersContent(List docList, IProgressIndicator indicator) throws Exception {
        SMLManager smlManager = SMLManager.getInstance();
        if (smlManager.isWorkWithSML()) {
            indicator.setProcessedInfo("Отсылка сообщений об изменении содержимого папок...");
            int count = 1;
            Collection executed = getOrgs(docList);
            indicator.setSize(executed.size());
            for (Iterator it = executed.iterator(); it.hasNext();) {
                LocalOrg org = (LocalOrg) it.next();
                Folder folder = org.getRootFolder().getSubFolder(config.getUserDefinedFolderType());
                smlManager.publishMessage(new FolderContentChangedMessage(folder));
                indicator.setProgress(count++);
            }
        }
    }

    private Collection getOrgs(List docList) throws Exception {
        // The HashSet removes duplicate organisations; for example, 5 documents owned by 2
        // organisations produce 2 messages.
        Set executed = new HashSet();
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            LocalOrg org = doc.getOrgOwned();
            executed.add(org);
        }
        return executed;
    }

    private void archive(Doc doc) throws Exception {
        LocalOrg org = doc.getOrgOwned();
        // On the first call lastOrg is null, so equals returns false and the folders are looked
        // up.
        if (!org.equals(lastOrg)) {
            if (incomeType == null) {
                // The Income folder type is looked up once and kept for the lifetime of the
                // executor.
                incomeType = FolderType.getFolderTypeBySystemName("Income");
            }
            lastIncomeFolder = org.getRootFolder().getSubFolder(incomeType);
            lastFolder = org.getRootFolder().getSubFolder(config.getUserDefinedFolderType());
            // If the organisation has no folder of the user-defined type, the income folder is
            // used. The check below then sees both folders as equal and skips the move.
            if (lastFolder == null) {
                lastFolder = lastIncomeFolder;
            }
            // userMove is false, so the mover skips its sealed-state and ACL move checks.
            lastFolderMover = new MoveDoc(lastFolder, false);
            lastOrg = org;
        }
        // Only documents still in the income folder are moved; documents elsewhere are left in
        // place.
        if (doc.getFolder().equals(lastIncomeFolder) && !lastFolder.equals(lastIncomeFolder)) {
            lastFolderMover.execute(doc);
            // отправка сообщения об изменении содержимого папок
            if (SMLManager.getInstance().isWorkWithSML()) {
                // This message is published in addition to the source and target folder messages
                // the mover itself sends after a single-document move.
                SMLManager.getInstance().publishMessage(new FolderContentChangedMessage(lastIncomeFolder));
            }
        }
    }
}
