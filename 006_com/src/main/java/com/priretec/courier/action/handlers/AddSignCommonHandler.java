/*
 * Adds electronic signatures to the selected documents, or to the document being edited, and can
 * then pass the signed documents on for sending. execute() groups the selection by head document
 * with its linked documents, skips locked or already signed ones, and splits the rest by the key
 * to use: the handler's key or a module-specific legacy key. The AddSigns worker runs under a
 * progress dialog, signing legacy documents itself and handing the rest to DocSignAddTask. If all
 * of them end up fully signed, the user is offered encryption and sending. The legacy key and the
 * module helper are loaded lazily and shared through fields.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.multiaction.DocSignAddTask;
import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.LegacyDocSigner;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.crypto.jca.keys.CacheableKey;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.MoveDocUtils;

import java.awt.Window;
import java.security.PrivateKey;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class AddSignCommonHandler extends Handler {

    protected static final String TITLE = "Добавление подписи";
    protected static final String ERROR_TITLE = "Ошибки добавления подписи";
    /**
     * Prefix of a class name; the current organisation's module name is appended to find an
     * optional module-specific send check.
     */
    private static final String ATTR_CLASS_NAME_PREFIX = "com.priretec.courier.action.handlers.CheckToSend";
    /**
     * Key passed to the constructor; used for documents that do not take a legacy signature.
     */
    protected SignKey key;
    /**
     * Legacy key derived from key; reset and reloaded on each execute(), and null when the module
     * helper is unavailable.
     */
    protected SignKey signKeyLegacy;
    protected final PasswordRecovery passwordRecovery;
    protected ISignDocUtils iSignDocUtils;
    /**
     * Set on the first load attempt so a failed reflective load is not retried on every call.
     */
    private boolean iSignDocUtilsInit;
    /**
     * Set when a document in a group of several is locked by another user, so one summary warning
     * is shown instead of one per document.
     */
    private boolean isAnyDocLockedBySML;

    public AddSignCommonHandler(IActionAccess acc, Object obj) {
        super(acc);
        // The constructor argument must be a SignKey, otherwise this cast throws.
        this.key = (SignKey) obj;
        passwordRecovery = new PasswordRecovery(acc);
    }

    public void execute() {
        signKeyLegacy = null;
        IMultiDocActionAccess macc = null;

        try {
            // A failed cast leaves macc null, so no packed action is begun or ended for
            // single-document access.
            macc = (IMultiDocActionAccess) acc;
        } catch (Exception ignore) {
        }

        try {
            // начинаем пакет изменений
            if (macc != null) {
                // Begun before any work so the finally block can always close the pack, even on
                // early returns.
                macc.beginPackedAction();
            }

            List<Doc> selectedDocList = new ArrayList<Doc>();
            if (this.acc instanceof IMultiDocActionAccess) {
                selectedDocList.addAll(((IMultiDocActionAccess) this.acc).getSelectedDocs());
            } else {
                // Without multi-document access, acc is expected to be an editor; the current
                // document becomes a one-element selection.
                selectedDocList.add(((IEditActionAccess) this.acc).getCurrentDoc());
            }
            if (selectedDocList == null || selectedDocList.isEmpty()) {
                return;
            }
            boolean multiProcess = selectedDocList.size() > 1;

            // Only the first document's folder is checked; signing is allowed only from Draft,
            // ToSign or Report folders, and any other folder ends the action without a message.
            String docFolderType = selectedDocList.get(0).getFolder().getType().getSystemName();
            if (!docFolderType.equals("Draft")
                    && !docFolderType.equals("ToSign")
                    && !docFolderType.equals("Report")) {
                return;
            }

            // проверяем можно ли его подписать данным ключем
            //проверяем что наш не подписан
            List<Doc> normalSignDocList = new ArrayList<Doc>(1);
            List<Doc> legacySignDocList = new ArrayList<Doc>(1);

            try {
                // A database error while deriving the legacy key aborts before any document is
                // examined.
                signKeyLegacy = getSignKey();
            } catch (SQLException e) {
                Log.error("Ошибка подписи документов:", e);
                MsgBox.showErrorMessage("Ошибка подписи документов:" + e);
                return;
            }
            try {
                List<Doc> headSignDocList = MoveDocUtils.getHeadDocList(selectedDocList);
                if (headSignDocList.isEmpty()) {
                    // When no head documents are found, each selected document is processed as its
                    // own group.
                    headSignDocList = selectedDocList;
                }
                for (Doc headDoc : headSignDocList) {
                    List<Doc> signDocList = MoveDocUtils.getDocAndLinkDocList(headDoc, false);
                    if (!multiProcess) {
                        // Once a group has more than one document, multiProcess stays true for all
                        // later groups, which suppresses per-document dialogs in the checks below.
                        multiProcess = signDocList.size() > 1;
                    }
                    for (Doc signDoc : signDocList) {
                        // проверяем, не заблокирован ли документ другим пользователем
                        if (DocumentFactory.getInstance().isDocLockedByDifferentUser(signDoc)) {
                            // A locked document that is alone in its group gets an immediate
                            // warning; in larger groups it is only flagged for the summary after
                            // the loop.
                            if (signDocList.size() == 1) {
                                JOptionPane.showMessageDialog(this.acc.getParentComponent(),
                                        "Документ заблокирован другим пользователем! Подпись невозможна!",
                                        "Ошибка", JOptionPane.WARNING_MESSAGE);
                            } else {
                                isAnyDocLockedBySML = true;
                            }
                            continue;
                        }

                        boolean isLegacySign = getISignDocUtils() != null && iSignDocUtils.isLegacySign(signDoc);
                        // The legacy key is used only when it exists and the document needs a
                        // legacy signature. Because && short-circuits, isDocNeedSign and its
                        // confirmation dialog run only for documents not already signed with the
                        // chosen key.
                        if (((signKeyLegacy != null && isLegacySign)
                                ? !isAllSignsExists(signDoc, signKeyLegacy, multiProcess) && isDocNeedSign(signDoc, signKeyLegacy, multiProcess)
                                        : (!isAllSignsExists(signDoc, key, multiProcess) && isDocNeedSign(signDoc, key, multiProcess)))) {
                            if (signKeyLegacy != null && isLegacySign) {
                                legacySignDocList.add(signDoc);
                            } else {
                                normalSignDocList.add(signDoc);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.error("Ошибка подписи документов:", e);
                MsgBox.showErrorMessage("Ошибка подписи документов:" + e);
                return;
            }

            if (isAnyDocLockedBySML) {
                JOptionPane.showMessageDialog(this.acc.getParentComponent(),
                        "Некторые документы заблокированы другим пользователем и не будут подписаны",
                        "Информация", JOptionPane.WARNING_MESSAGE);
            }

            // Nothing qualified for signing, for example every document was locked or already
            // signed, so no progress dialog is opened.
            if (legacySignDocList.isEmpty() && normalSignDocList.isEmpty()) {
                return;
            }

            ProcessResultCollector resultCollector = new ProcessResultCollector("Ошибки добавления подписи");
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            ProgressDialog dlg = new ProgressDialog(owner, "Добавление подписи", "Добавление подписи");
            AddSigns worker = new AddSigns(resultCollector, legacySignDocList, normalSignDocList);
            // Runs the worker under the progress dialog; the lines after it use its results.
            dlg.runWork(worker);

            resultCollector.showResults(this.acc);

            // A legacy signing failure is reported and ends the action after the collected results
            // are shown.
            if (worker.isError()) {
                MsgBox.showErrorMessage("Ошибка подписи документов");
                return;
            }

            // Errors collected from DocSignAddTask have already been shown above and stop the
            // action before the send offer.
            if (resultCollector.hasErrors()) {
                return;
            }

            // The worker's flag covers only legacy documents; normal documents are checked here,
            // and one not fully signed rules out the send offer.
            boolean isMove = worker.isMove();
            if (isMove) {
                for (Doc d : normalSignDocList) {
                    if (!d.isAllSigned()) {
                        isMove = false;
                        break;
                    }
                }
            }

            Object[] options = {"Да", "Нет"};
            // The prompt appears only if some selected document is a head document.
            // showOptionDialog returns the chosen index, so "Да" gives 0, which equals OK_OPTION;
            // the default is "Нет".
            if (isMove && isHeadDoc(selectedDocList)
                    && JOptionPane.showOptionDialog(UITools.getComponentOwner(this.acc.getParentComponent()),
                    "Зашифровать и отправить подписанные документы?",
                    "Шифрование и отправка документов", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    options,
                    options[1]) == JOptionPane.OK_OPTION) {
                if (checkToSend(selectedDocList)) {
                    // Moves the documents for sending, then looks in the Outgone/ToSend folder and
                    // starts an exchange only if that folder holds documents for the current user.
                    new CommonMoveToSend(this.acc).execute();
                    try {
                        Folder workFolder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).
                                getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSend"));
                        if (getDocCountByFolder(workFolder) > 0) {
                            //передаем дальше
                            CommonExchangeHandler eh = new CommonExchangeHandler(this.acc);
                            eh.execute();
                        }
                    } catch (Exception e) {
                        MsgBox.showErrorMessage(UITools.getComponentOwner(this.acc.getParentComponent()), "Ошибка получения списка документов", e);
                        return;
                    }
                }
            }

        } finally {
            if (macc != null) {
                // завершаем пакет измнений
                macc.endPackedAction();
            }
        }

    }

    private boolean checkToSend(List<Doc> selectedDocList) {
        // Works on head documents only; with none, nothing is sent.
        List<Doc> docList = MoveDocUtils.getHeadDocList(selectedDocList);

        if (docList == null || docList.isEmpty()) {
            return false;
        }

        ICheckToSend moveToSendHandler = getMoveToSendHandler();
        if (moveToSendHandler == null) {
            // Modules without a specific check class allow sending.
            return true;
        }

        return moveToSendHandler.check(docList, acc.getParentComponent());
    }

    private static ICheckToSend getMoveToSendHandler() {
        // Builds the class name from the prefix and the current organisation's module name; any
        // failure to load or instantiate it yields null.
        String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
        try {
            return (ICheckToSend) Class.forName(
                    ATTR_CLASS_NAME_PREFIX + moduleName).newInstance();
        } catch (Exception ex) {
            // do nothing, если класс не найден - продолжаем работать
        }
        return null;
    }

    // проверяем существую ли уже такие подписи
    protected boolean isAllSignsExists(Doc doc, SignKey signKey, boolean multiProcess) {
        // Добавлена переменная для работы с апострофом
        char SINGLE_QUOTE_CHAR = (char) 39;
        // Ors over all existing signs, so one sign with an equal key is enough to report the
        // document as already signed.
        boolean result = false;
        for (ISignInfo signInfo : doc.getContent().getSigns()) {
            result |= signKey.equals(signInfo.getSignKey());
        }
        // The warning is shown only for document-level access and only when a single document is
        // being processed.
        if (result && this.acc instanceof IDocActionAccess) {
            String message = "Документ \"" + doc.getType().getName() + "\" уже подписан ключом '" + SINGLE_QUOTE_CHAR + signKey + "'!";
            if (!multiProcess) {
                JOptionPane.showMessageDialog(this.acc.getParentComponent(), message, "Предупреждение", JOptionPane.WARNING_MESSAGE);
            }
        }
        return result;
    }

    // проверка нужно ли подписывать документ данной подписью
    protected boolean isDocNeedSign(Doc doc, SignKey signKey, boolean multiProcess) throws SQLException {
        DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
        // Whether the current user must sign this document type with this key, as decided by
        // DocTypeManager.
        boolean needForType = docTypeManager.isNeedSignByUserAndKey(doc.getType(), Session.getSession().getCurrentUser(), signKey);

        boolean result = needForType;
        // When signing is not required, a single document under document-level access still gets a
        // confirmation, and OK signs it anyway. In multi-document runs such documents are skipped
        // silently.
        if (this.acc instanceof IDocActionAccess && !needForType && !multiProcess) {
            String message = new StringBuffer("Для документа '")
                    .append(doc.getType())
                    .append("' нет необходимости в подписании данным ключом. \n")
                    .append("Подписать?").toString();
            int iResult = JOptionPane.showConfirmDialog(this.acc.getParentComponent(),
                    message,
                    "Предупреждение",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            result = (iResult == JOptionPane.OK_OPTION);
        }
        return result;
    }

    // получаем старобрядческий ключ подписи
    protected SignKey getSignKey() throws SQLException {
        // Returns null when no module helper could be loaded, which makes every document use the
        // normal key.
        return (getISignDocUtils() != null) ? iSignDocUtils.getLecacySignKey(key) : null;
    }

    protected ISignDocUtils getISignDocUtils() {
        // Loads SignDocUtils plus the module name reflectively at most once; any exception leaves
        // the helper null for the handler's lifetime.
        if (!this.iSignDocUtilsInit && iSignDocUtils == null) {
            iSignDocUtilsInit = true;
            try {
                iSignDocUtils = (ISignDocUtils) Class.forName(
                        "com.priretec.courier.util.SignDocUtils" + OrgLoaderService.getInstance().
                                getModuleName(Session.getSession().getCurrentOrg())).newInstance();
            } catch (Exception ex) {
            }
        }
        return iSignDocUtils;

    }

    // проверяем есть ли среди документов головные
    protected boolean isHeadDoc(List<Doc> selectedDocList) {
        // True as soon as one document's type counts as a head document for the loaded modules.
        for (Doc doc : selectedDocList) {
            if (MoveDocUtils.isHeadDocByModules(doc.getType().getSystemName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Фоновая задача добавления подписей к документам.
     */
    class AddSigns implements IPIRunnable {

        private final List<Doc> legacySignDocList;
        private final List<Doc> normalSignDocList;
        private final IProcessListener resultCollector;
        /**
         * Starts true and is cleared when a legacy document is still not fully signed after
         * processing.
         */
        private boolean isMove = true;
        /**
         * Set when a legacy signing call throws; execute() then shows a general error after the
         * collected results.
         */
        private boolean isError = false;

        public AddSigns(IProcessListener resultCollector, List<Doc> legacySignDocList,
                List<Doc> normalSignDocList) {
            this.resultCollector = resultCollector;
            this.legacySignDocList = legacySignDocList;
            this.normalSignDocList = normalSignDocList;
        }

        public void run(IProgressIndicator pi) throws Throwable {
            // Legacy documents are processed first and one at a time; the progress size covers
            // only them, and DocSignAddTask then takes over the same indicator.
            if (!legacySignDocList.isEmpty()) {
                DocSignCheckTask signCheckTask = new DocSignCheckTask();
                pi.setSize(legacySignDocList.size());
                // One timestamp is shared by every legacy signature in this run.
                Date signDate = new Date();
                SessionKeyManager keyManager = new SessionKeyManager(passwordRecovery);
                // iSignDocUtils is non-null here, because legacy documents are only queued when
                // the helper exists.
                SignFormat signLegacyFormat = iSignDocUtils.getLegacySignFormat();

                int count = 0;
                List<Doc> docList = new ArrayList<Doc>(1);
                for (Doc doc : legacySignDocList) {
                    docList.clear();
                    // A one-element list, so the sign check below covers only the document just
                    // signed.
                    docList.add(doc);

                    keyManager.isValidForDate(signKeyLegacy, signDate);
                    // The private key is read for the handler's key field on each document and
                    // paired with the legacy key in the signer.
                    PrivateKey pk = getPrivateKey(keyManager);
                    LegacyDocSigner legacyDocSigner = new LegacyDocSigner(signKeyLegacy, pk);
                    try {
                        legacyDocSigner.processSign(doc, signLegacyFormat, signDate);
                    } catch (Exception e) {
                        Log.error("Ошибка подписи документов:", e);
                        isError = true;
                    }

                    signCheckTask.checkDocList(keyManager, docList);

                    if (!doc.isAllSigned()) {
                        isMove = false;
                    }

                    // Post-increment, so the first document reports progress 0 and the last
                    // reports size minus 1.
                    pi.setProgress(count++);
                }
            }
            // Runs even when the normal list is empty; its errors reach execute() through the
            // result collector.
            DocSignAddTask docSignAddTask = new DocSignAddTask(key, passwordRecovery);
            docSignAddTask.setIndicator(pi);
            docSignAddTask.addProcessListener(resultCollector);
            docSignAddTask.setDocList(normalSignDocList);
            docSignAddTask.run(pi);
        }

        private PrivateKey getPrivateKey(SessionKeyManager keyManager) throws Exception {
            PrivateKey result = keyManager.getNotCheckedPrivateKey(key);
            // Cacheable keys are preloaded before signing.
            if (result instanceof CacheableKey) {
                ((CacheableKey) result).preloadKey();
            }
            return result;
        }

        public boolean isMove() {
            return isMove;
        }

        public boolean isError() {
            return isError;
        }
    }

    protected int getDocCountByFolder(Folder folder) throws Exception {
        // Counts the folder's documents as seen by the current user; execute() uses it to decide
        // whether an exchange is worth starting.
        FolderSelectCriteria folderSelectCriteria = new FolderSelectCriteria(folder, Session.getSession().getCurrentUser());
        return folderSelectCriteria.getDocCount();
    }
}
