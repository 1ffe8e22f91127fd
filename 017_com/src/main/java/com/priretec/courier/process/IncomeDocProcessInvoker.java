/*
 * Runs incoming-document processing on a selected list of documents as a list process. The list
 * entry point does not use the inherited per-document loop and scheduler lock. Instead it groups
 * documents by type, hands each group to an IncomeDocProcess built for the automatic state name
 * and collects the failures. When an action access is known, it shows a summary of the counts.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

public class IncomeDocProcessInvoker extends DocListProcess {
    private IncomeDocProcess process;
    private IActionAccess acc;
    private Org org;

    /**
     * Нехитрый конструктор.
     *
     * @throws Exception
     */
    public IncomeDocProcessInvoker() throws Exception {
        this(IncomeDocProcess.AUTO_ID);
    }

    /**
     * Другой нехитрый конструктор. С параметрами.
     *
     * @param _org организация, выбранная пользователем
     * @throws Exception
     */
    public IncomeDocProcessInvoker(Org _org) throws Exception {
        this();
        org = _org;
    }


    protected IncomeDocProcessInvoker(String stateName) throws Exception {
        process = new IncomeDocProcess(stateName);
    }

    public void setIActionAccess(IActionAccess _acc) {
        this.acc = _acc;
    }

    /**
     * The list entry point below does its own processing and does not use this method, which
     * returns success without touching the document.
     */
    public boolean execute(Doc doc) {
        return true;
    }

    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        Vector results = new Vector();

        //Пустой список - обрабатывать нечего
        if (docList.isEmpty()) {
            // An empty list returns an empty result, with no counters reset and no summary dialog.
            return results;
        }

        // Counters are reset so that the summary reports only this call.
        process.clearCounters();
        // Falls back to the rule's action access, which also enables the summary dialog.
        if (this.acc == null && this.getRule() != null) {
            this.acc = this.getRule().getActionAccess();
        }

        Map docByTypes = groupDocByTypes(docList);

        // Progress counts document types, not documents, so 10 documents of 2 types give a size of
        // 2.
        pi.setSize(docByTypes.size());
        int index = 0;

        for (Iterator i = docByTypes.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            DocType docType = (DocType) entry.getKey();
            List typedDocList = (List) entry.getValue();

            pi.setProcessedInfo(docType.toString());
            // A NullProgressIndicator keeps the inner lock and start messages off the visible
            // indicator, which shows the type name instead.
            results.addAll(process.execute(docType, typedDocList, new NullProgressIndicator()));
            ++index;
            pi.setProgress(index);
            // Cancellation is checked only between type groups, never inside one.
            pi.checkCancelled();
        }

        if (acc != null) {
            String[] msg = new String[]{
                    org == null
                            ? ""
                            : "Организация: " + org.getName(),
                    "Успешно принято: " + process.getAccepted(),
                    "Ошибочных: " + process.getWrong(),
                    "Не распечатано: " + process.getNonPrinted()
            };
            JOptionPane.showMessageDialog(pi.getParentComponent(), msg, "Информация", JOptionPane.INFORMATION_MESSAGE);
        }

        return results;
    }

    private Map groupDocByTypes(List docList) {

        Map map = new java.util.HashMap();
        for (Iterator i = docList.iterator(); i.hasNext();) {
            Doc doc = ((Doc) i.next());
            DocType type = doc.getType();
            List list = (List) map.get(type);
            if (list == null) {
                list = new java.util.ArrayList();
                map.put(type, list);
            }
            list.add(doc);
        }
        return map;
    }
}
