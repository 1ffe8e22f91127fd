/*
 * Moves documents onward according to the folder of the first one. Documents in a "Sended" folder,
 * and "Income" documents whose state DBID is 5, are archived after a yes/no prompt. Other "Income"
 * documents are processed, and all remaining ones go through the send-preparation mover. The
 * chosen worker runs in a progress dialog, inside beginPackedAction/endPackedAction when the
 * access supports packed actions. One collector gathers the reported results and shows them at the
 * end, and any exception is only logged.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.handlers.utils.CheckDocToSendMover;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.CommonArchDocsProcess;
import com.priretec.courier.process.CommonIncomeDocProcessManualInvoker;
import com.priretec.courier.process.DocListProcess;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.MoveDocUtils;

import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class CommonMoveToSend extends Handler {
    public CommonMoveToSend(IActionAccess acc) {
        super(acc);
    }

    public void execute() {
        String title;
        String infoDesc;
        ProgressDialog progressDialog;
        IPIRunnable worker;
        // One collector is shared by whichever worker is chosen, so its results are shown once,
        // after the work ends.
        ProcessResultCollector collector = new ProcessResultCollector("Ошибки переноса документов");
        try {
            // An access that is not multi-doc must be an IEditActionAccess; otherwise the cast
            // throws, and the catch below logs it. The list is passed through getHeadDocList
            // before use.
            List<Doc> docList = MoveDocUtils.getHeadDocList(acc instanceof IMultiDocActionAccess
                    ? ((IMultiDocActionAccess) acc).getSelectedDocs()
                    : Collections.singletonList(((IEditActionAccess) acc).getCurrentDoc()));
            // With no documents, no dialog is shown and no packed action is begun.
            if (docList.size() == 0) return;
            // Only the first document's folder and state choose the branch, so a mixed selection
            // is handled as if every document shared that folder. Names are compared ignoring
            // case.
            String folderType = docList.get(0).getFolder().getType().getSystemName();
            if (folderType.equalsIgnoreCase("Sended")
                    || (folderType.equalsIgnoreCase("Income") && docList.get(0).getState().getDBID() == 5)) {
                title = "Архивирование документов";
                infoDesc = "Архивирование документов";
                // Answering anything but Yes returns before any work or packed action starts, so
                // nothing is changed.
                if (JOptionPane.showConfirmDialog(acc.getParentComponent(),
                        "Выполнить перемещение документов в архив?", "Внимание", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                worker = new Worker(collector, new CommonArchDocsProcess(true), docList);
            } else {
                //если входящий документ, то выполняем его обработку
                if (folderType.equalsIgnoreCase("Income")) {
                    title = "Обработка документов";
                    infoDesc = "Обработка документов";
                    worker = new Worker(collector, new CommonIncomeDocProcessManualInvoker(), docList);
                } else {
                    title = "Подготовка к отправке";
                    infoDesc = "Подготовка к отправке";
                    worker = new CheckDocToSendMover(collector, docList);
                }
            }

            progressDialog = new ProgressDialog(UITools.getComponentOwner(acc.getParentComponent()).getOwner(),
                    title, infoDesc);

            // The packed action is begun only after the worker and dialog exist, so a failure
            // while building them leaves no bracket open.
            if (acc instanceof IPacketActionAccess) {
                ((IPacketActionAccess) acc).beginPackedAction();
            }
            try {
                progressDialog.runWork(worker);
            } finally {
                if (acc instanceof IPacketActionAccess) {
                    ((IPacketActionAccess) acc).endPackedAction();
                }
            }
            // Reached only when runWork returned normally; after a failure the results are not
            // shown and the exception is logged instead.
            collector.showResults(acc);
        } catch (Exception e) {
            Log.error("Ошибка перемещения документа", e);
        }
    }

    /**
     * Adapts a DocListProcess to the progress dialog's IPIRunnable, running it over the fixed
     * document list.
     */
    class Worker implements IPIRunnable {
        private final DocListProcess processor;
        private final List<Doc> docList;
        private final ProcessResultCollector collector;

        public Worker(ProcessResultCollector collector, DocListProcess processor, List<Doc> docList) {
            this.collector = collector;
            this.processor = processor;
            this.docList = docList;
        }

        public void run(IProgressIndicator pi) throws Throwable {
            // The collector is registered before execute so that events raised during execution
            // reach it.
            this.processor.addProcessListener(this.collector);
            this.processor.execute(pi, this.docList);
        }
    }
}
