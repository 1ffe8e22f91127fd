package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.MoveDocUtils;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Обработчик добавления подписи для отправки
 *
 */
public class AddSignDocAutoSendHandler extends AddSignCommonHandler {

    /**
     * Set through setFoldersToDocs. A null or empty list makes execute do nothing.
     */
    private List<Doc> selectedDocList;
    private ProcessResultCollector resultCollector = 
            new ProcessResultCollector("Ошибки добавления подписи");
    /**
     * Set when a locked document is one of several linked documents, so one summary notice is
     * shown after the loop instead of a dialog per document.
     */
    private boolean isAnyDocLockedBySML;

    public AddSignDocAutoSendHandler(IActionAccess acc, Object arg) {
        super(acc, arg);
    }

    public void setFoldersToDocs(List<Doc> listDoc) {
        selectedDocList = listDoc;
    }
    
    public ProcessResultCollector getResultCollector() {
        return resultCollector;
    }
    

    @Override
    public void execute() {
        // Cleared first so that a key from an earlier run is never reused when getSignKey fails.
        signKeyLegacy = null;
        IMultiDocActionAccess macc = (IMultiDocActionAccess)acc;
        try {
            // Paired with endPackedAction in the finally block, so every early return below still
            // ends the packed action.
            macc.beginPackedAction();
            if (selectedDocList == null || selectedDocList.isEmpty()) {
                return;
            }
            boolean multiProcess = selectedDocList.size() > 1;
            // The first document's folder type decides for the whole selection. Only Draft and
            // ToSign folders go on.
            String docFolderType = selectedDocList.get(0).getFolder().getType().getSystemName();
            if (!(docFolderType.equals("Draft") ||
                  docFolderType.equals("ToSign"))) {
                return;
            }

            List<Doc> normalSignDocList = new ArrayList<Doc>(1);
            List<Doc> legacySignDocList = new ArrayList<Doc>(1);
            try {
                signKeyLegacy = getSignKey();
                
            } catch (SQLException e) {
                Log.error("Ошибка подписи документов:", e);
                MsgBox.showErrorMessage("Ошибка подписи документов:" + e);
                return;
            }
            try {
                // When no head documents are found, each selected document is treated as its own
                // head.
                List<Doc> headSignDocList = MoveDocUtils.getHeadDocList(selectedDocList);
                if (headSignDocList.isEmpty()) {
                    headSignDocList = selectedDocList;
                }
                for (Doc headDoc : headSignDocList) { // по каждому корневому документу
                    List<Doc> signDocList = MoveDocUtils.getDocAndLinkDocList(headDoc, false);
                    for (Doc signDoc : signDocList) {
                        //пропускаем документ, если он заблокирован другим пользователем
                        if (DocumentFactory.getInstance().isDocLockedByDifferentUser(signDoc)) {
                            // A lone document gets an immediate warning. Locked documents inside a
                            // linked set are reported together after the loop.
                            if (signDocList.size() == 1) {
                                JOptionPane.showMessageDialog(acc.getParentComponent(), "Документ заблокирован другим пользователем! Подпись невозможна!", "Ошибка", JOptionPane.WARNING_MESSAGE);
                            } else {
                                isAnyDocLockedBySML = true;
                            }
                            continue;
                        }

                        // When getISignDocUtils() returns null, every document goes to the normal
                        // list.
                        boolean isLegacySign = getISignDocUtils() != null && iSignDocUtils.isLegacySign(signDoc);

                        // пропускаем документ, если его не надо подписывать,
                        // или у него уже есть подпись текущего пользователя 
                        if (signKeyLegacy != null && isLegacySign) { // если мы для документа ещё и legacy - ключ
                            // то для legacy - документа и проверяем соответствующий ключ!
                            if (isAllSignsExists(signDoc, signKeyLegacy, multiProcess) ||
                                    !isDocNeedSign(signDoc, signKeyLegacy, multiProcess)) {
                                continue;
                            }
                        } else {
                            if (isAllSignsExists(signDoc, key, multiProcess) ||
                                    !isDocNeedSign(signDoc, key, multiProcess)) {
                                continue;
                            }
                        }
                        if (signKeyLegacy != null && isLegacySign) {
                            legacySignDocList.add(signDoc);
                        } else {
                            normalSignDocList.add(signDoc);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while collecting documents stops the whole action before anything is
                // signed.
                Log.error("Ошибка подписи документов:", e);
                MsgBox.showErrorMessage("Ошибка подписи документов:" + e);
                return;
            }

            if (isAnyDocLockedBySML) {
                JOptionPane.showMessageDialog(acc.getParentComponent(), "Некторые документы заблокированы другим пользователем и не будут подписаны", "Информация", JOptionPane.WARNING_MESSAGE);
            }
            // With nothing to sign, no progress dialog is opened and no results are shown.
            if (legacySignDocList.isEmpty() && normalSignDocList.isEmpty()) {
                return;
            }

            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            ProgressDialog dlg = new ProgressDialog(owner, "Добавление подписи", "Добавление подписи");
            AddSignCommonHandler.AddSigns worker = new AddSignCommonHandler.AddSigns(resultCollector, legacySignDocList, normalSignDocList);
            dlg.runWork(worker);
            // This runs after runWork returns, so it reports errors collected by the worker.
            resultCollector.showResults(acc);
        } finally {
            macc.endPackedAction();
        }


    }
}
