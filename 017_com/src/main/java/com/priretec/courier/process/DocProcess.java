package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.action.rule.RuleDoc;
import com.priretec.courier.action.rule.RuleRoute;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.sml.SMLManager;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for processes that handle one document at a time. Subclasses implement execute(Doc), and
 * the list methods lock the list around the loop.
 */
public abstract class DocProcess {
    /**
     * Класс для работы с планировщиком, используемый всеми потомками Doc action
     */
    protected static final SMLManager smlManager = SMLManager.getInstance();

    /**
     * Содержит результаты выполнения процесса над документами
     */
    protected final List docsProcessResult = new ArrayList();

    /**
     * Правило, из которого вызываем данный процесс
     */
    private transient IRule rule;

    public abstract boolean execute(Doc doc) throws Exception;

    /**
     * Unlike the DocListProcess variant, an exception from any document ends the loop. The locks
     * are still removed by the finally block. Results are cleared before locking so that lock
     * failures are kept.
     */
    public void execute(List docList) throws Exception {
        docsProcessResult.clear();
        putSMLLock(docList);
        try {
            for (Iterator iter = docList.iterator(); iter.hasNext();) {
                this.execute((Doc) iter.next());
            }
        } finally {
            removeSMLLock(docList);
        }
    }

    public IRule getRule() {
        return rule;
    }

    public void setRule(IRule newRule) {
        rule = newRule;
    }

    public RuleRoute getRuleRoute() {
        return null;
    }

    public void setRuleRoute(RuleRoute newRuleRoute) {
    }

    public IMultiDocActionAccess getMultiDocActionAccess() {
        // Returns null when the rule is not a RuleDoc, which includes the case where no rule is
        // set.
        return rule instanceof RuleDoc ? ((RuleDoc)rule).getMultiDocActionAccess() : null;
    }

    /**
     * Привязываем список документов к планировщику
     *
     * @param docList
     * @throws Exception
     */
    protected void putSMLLock(List docList) throws Exception {
        Msg.message(Msg.DEBUG, ">>> [start] DocProcess.putSMLLock ");

        // Failures reported by the lock manager are added to the result list. That is why callers
        // clear the list before locking and not after.
        docsProcessResult.addAll(smlManager.lockDocumentList(docList));

    }

    /**
     * Снимаем блокировку планировщика с документов списка
     *
     * @param docList
     */
    protected void removeSMLLock(List docList) {
        Msg.message(Msg.DEBUG, ">>> [start] DocProcess.removeSMLLock ");
        // Unlocking happens only when the manager works with SML. Otherwise the list is left
        // untouched.
        if (smlManager.isWorkWithSML()) {
            Doc doc;
            int iSize = docList.size();
            for (int i = 0; i < iSize; ++i) {
                doc = (Doc) docList.get(i);
                smlManager.unlockDocument(doc, true);
            }
        }
    }

    /**
     * Результаты выполнения процесса над списком документов.
     *
     * @return список элементов по типу DocProcessResult, каждый из которых сообщает о ошибке или неудаче.
     */
    public List getDocsProcessResult() {
        // Returns the live list. The next execute call clears it.
        return docsProcessResult;
    }

    /**
     * Adds one document's result to the results of the current run.
     */
    protected void fireProcessResult(ProcessResult result) {
        docsProcessResult.add(result);
    }
}
